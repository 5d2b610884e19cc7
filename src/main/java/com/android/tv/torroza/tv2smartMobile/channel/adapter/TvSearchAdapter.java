/*
 * Shows channel cards in a searchable RecyclerView list and opens the video player when a row is
 * tapped. The constructor keeps the given list as the displayed list and also copies it into a
 * full list. The filter builds matches from that full copy, then clears and refills the displayed
 * list on publish. Binding formats the channel number for the tuner type, loads a logo with Glide
 * and shows a marker for non-FTA channels. A click saves the bouquet index and channel type to
 * AppSettings before starting VlcVideoPlayerActivity.
 */
package com.android.tv.torroza.tv2smartMobile.channel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.tv2smartMobile.channel.activity.MobileChannelListActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.Utils;
import com.bumptech.glide.Glide;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TvSearchAdapter extends RecyclerView.Adapter<TvSearchAdapter.ViewHolder> implements Filterable {
    private static final String TAG = TvSearchAdapter.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * This is the list object the caller passed in, so filtering clears and refills the caller's
     * list in place.
     */
    List<ChannelCard> itemList;
    int itemLayoutId;
    Context context;
    /**
     * Bouquet index handed to every row and saved as the last bouquet id when a row is clicked.
     */
    int pos;
    ChannelListManager channelListManager;
    /**
     * Static, so it is created once when the class loads, using whatever
     * MobileChannelListActivity.chListCtx holds at that moment, and all adapters share it.
     */
    public static TorrozaDongleInit dongleObject = TorrozaDongleInit.getInstance(MobileChannelListActivity.chListCtx);
    /**
     * Snapshot taken at construction; each search runs against it, so rows dropped by one query
     * come back on the next.
     */
    List<ChannelCard> itemListFull;

    public TvSearchAdapter(List<ChannelCard> itemList, int itemLayoutId, int pos, Context context) {
        this.itemList = itemList;
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.pos = pos;
        // The copy is required because publishResults clears itemList; without it the first search
        // would lose every channel it did not match.
        itemListFull = new ArrayList<>(itemList);
    }



    @Override
    public TvSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        channelListManager = ChannelListManager.getInstance();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TvSearchAdapter.ViewHolder holder, int position) {
        holder.bindData(itemList.get(position), pos);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public Filter getFilter() {
        return itemLists;
    }

    private final Filter itemLists = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ChannelCard> filteredList = new ArrayList<>();
            // A null or empty query restores the full list.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(itemListFull);
            } else {
                // The query is lowercased with the English locale and trimmed, and names are
                // lowercased the same way, so "bbc " matches "BBC One" as a substring.
                String filterPattern = constraint.toString().toLowerCase(Locale.ENGLISH).trim();
                for (ChannelCard item : itemListFull) {
                    if (item.getChName().toLowerCase(Locale.ENGLISH).contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread, so the displayed list only changes there,
            // right before the adapter is told to redraw.
            itemList.clear();
            itemList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtChannelCardNumber, txtChannelCardName, txtChannelCardEvent;
        ProgressBar pBarChannelCard;
        ImageView imgChannelCardLogo,imgIsFtaChannel;

        public ViewHolder(View itemView) {
            super(itemView);
            txtChannelCardNumber = (TextView) itemView.findViewById(R.id.txtChannelCardNumber);
            txtChannelCardName = (TextView) itemView.findViewById(R.id.txtChannelCardName);
            txtChannelCardEvent = (TextView) itemView.findViewById(R.id.txtChannelCardEvent);
            pBarChannelCard = (ProgressBar) itemView.findViewById(R.id.pBarChannelCard);
            imgChannelCardLogo = (ImageView) itemView.findViewById(R.id.imgChannelCardLogo);
            imgIsFtaChannel = (ImageView) itemView.findViewById(R.id.imgIsFtaChannel);
        }

        public void bindData(final ChannelCard card, final int pos) {
            String channelNo;

            // An LCN of 0 falls back to the raw channel number, e.g. lcn 0 and channel 5 gives
            // "5".
            if (String.valueOf(card.getLcn()).equals("0")) {
                channelNo = String.valueOf(card.getChannelNumber());
            } else {
                channelNo = String.valueOf(card.getLcn());
            }

            // Split the number into major-minor form for ATSC and ISDB-T tuners
            if (TunerUtils.isATSCJ83TunerType() || TunerUtils.isATSCVSB8TunerType() ){
                // ATSC numbers pack major*1000+minor: 7003 becomes "7-3" and 7000 becomes "7".
                int chnNo = Integer.parseInt(channelNo);
                int major = chnNo / 1000;
                int minor = chnNo % 1000;
                if (minor == 0) {
                    channelNo = String.valueOf(major);
                } else {
                    channelNo = major + "-" + minor;
                }
            }
            else if (TunerUtils.isISDBTTunerType()){
                int channelNumber = Integer.parseInt(channelNo);

                // ISDB-T uses a factor of 100 instead: 1501 becomes "15-1" and 1500 becomes "15".
                int major = channelNumber / 100;
                int minor = channelNumber % 100;
                if (minor == 0) {
                    channelNo = String.valueOf(major);
                } else {
                    channelNo = major + "-" + minor;
                }

            }


            txtChannelCardNumber.setText(channelNo);
            txtChannelCardName.setText(card.getChName());
            // Selection is what lets a TextView set to marquee ellipsizing scroll long text.
            txtChannelCardName.setSelected(true);
            txtChannelCardEvent.setSelected(true);

            String chLogoName = card.getChLogo();

            final Object chLogo;
            // Logo names made only of digits go to the int overload of getChLogo; any other name
            // goes to the String overload.
            if (Utils.isStringOnlyNumbers(chLogoName)) {
                chLogo = Utils.getChLogo(Integer.parseInt(chLogoName));
            } else {
                chLogo = Utils.getChLogo(chLogoName);
            }

            // Glide is tied to DongleCheckActivity.dongleCtx rather than the row's context, and
            // the app icon shows while the logo loads.
            Glide.with(DongleCheckActivity.dongleCtx).load(chLogo).fitCenter()
                    .placeholder(R.drawable.app_icon_logo_white).into(imgChannelCardLogo);

            // Only an isFta value of 1 hides the marker; INVISIBLE keeps its space so the row
            // layout does not shift.
            if (card.getIsFta() == 1) {
                imgIsFtaChannel.setVisibility(View.INVISIBLE);
            } else {
                imgIsFtaChannel.setVisibility(View.VISIBLE);
            }

            // The listener is set on each bind so a recycled holder captures the current card and
            // pos rather than an earlier row's.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings appSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
                    appSettings.setLastBouquetId(pos);
                    appSettings.setLastBouquetName(card.getChannelType());
                    appSettings.setLastBouquetNames(card.getChannelType());

                    Intent intent = new Intent(DongleCheckActivity.dongleCtx, VlcVideoPlayerActivity.class);
                    // With NO_HISTORY the player is not kept on the back stack once the user
                    // leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // The card travels as an intent extra, so ChannelCard must be Serializable or
                    // Parcelable for this overload to apply.
                    intent.putExtra("VLC_CURRENT_CHANNEL", card);
                    DongleCheckActivity.dongleCtx.startActivity(intent);
                }
            });
        }
    }

    /**
     * Logging hook with an empty body, so calls to it produce no output.
     */
    private static void Log(String msg) {}
}
