/*
 * Lists channels in a selectable short list and returns the tapped channel to the activity that
 * opened the list. The adapter has the same two-list text filter as the grid: the drawn list is
 * refilled in place from a snapshot taken at construction. When the card type is TYPE_CHANNEL_LIST
 * and the setting allows it, each row also fetches the channel's current event from the dongle SDK
 * as XML. It shows the event title and a progress bar, plus favourite and lock markers. A tap
 * saves the bouquet and position to the settings, puts the program index and bouquet type in a
 * result Intent, and finishes MobileChannelListActivity.
 */
package com.android.tv.torroza.tv2smartMobile.channel.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.ChInfoDataModel;
import com.android.tv.torroza.tv2smartMobile.channel.activity.MobileChannelListActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.utils.XMLParsers;
import com.bumptech.glide.Glide;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShortChannelListAdapter extends RecyclerView.Adapter<ShortChannelListAdapter.ViewHolder> implements Filterable {
    /**
     * Created when the class loads, from MobileChannelListActivity.chListCtx, so that context must
     * already be set.
     */
    public static TorrozaDongleInit dongleObject = TorrozaDongleInit.getInstance(MobileChannelListActivity.chListCtx);
    /**
     * Passed to setResult as the result code when a channel is picked.
     */
    private static final int CHANNEL_PICK_REQUEST = 1;
    int itemLayoutId;
    List<ChannelCard> itemList;
    List<ChannelCard> itemListFull;
    /**
     * An index into the unfiltered snapshot. It picks which card is drawn highlighted.
     */
    int selection;
    /**
     * Compared with TYPE_CHANNEL_LIST. Only that card type gets the event line, the favourite
     * marker and the lock marker.
     */
    private final int cardType;
    private final XMLParsers mXmlParsers;
    String bqtype;
    /**
     * An instance field set to 1. It is matched against the cardType given to the constructor.
     */
    public int TYPE_CHANNEL_LIST = 1;

    public ShortChannelListAdapter(int cardType, List<ChannelCard> itemList, int itemLayoutId, int selection, String bt) {
        this.mXmlParsers = XMLParsers.getInstance();
        this.cardType = cardType;
        this.itemList = itemList;
        this.itemLayoutId = itemLayoutId;
        this.selection = selection;
        this.bqtype = bt;
        // Filtering always searches this copy, so the highlight index keeps pointing at the same
        // card after the drawn list shrinks.
        itemListFull = new ArrayList<>(itemList);
    }

    @Override
    public ShortChannelListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShortChannelListAdapter.ViewHolder holder, int position) {
        // The position passed on is the position in the filtered list. A tap saves it as the last
        // channel id.
        holder.bindData(itemList.get(position), selection, position, bqtype);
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
            // An empty or null query restores the full snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(itemListFull);
            } else {
                // The length check runs before trim, so a query of only spaces trims to "" and
                // matches every card.
                String filterPattern = constraint.toString().toLowerCase(Locale.ENGLISH).trim();
                for (ChannelCard item : itemListFull) {
                    // A card matches on name, description or LCN text.
                    if (item.getChName().toLowerCase(Locale.ENGLISH).contains(filterPattern)
                            || item.getDescription().toLowerCase(Locale.ENGLISH).contains(filterPattern.toLowerCase(Locale.ENGLISH))
                            || String.valueOf(item.getLcn()).toLowerCase(Locale.ENGLISH).contains(filterPattern)) {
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
            // This clears and refills the caller's own list, then redraws every row.
            itemList.clear();
            itemList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView channelLogo, isFtaChannel, isFavChannel, isLockChannel;
        ProgressBar eventProgressBar;
        TextView chNumber, chName, eventText;
        LinearLayout lnrChList;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            chNumber = itemView.findViewById(R.id.chNumber);
            chName = itemView.findViewById(R.id.chName);
            eventText = itemView.findViewById(R.id.eventText);
            channelLogo = itemView.findViewById(R.id.channelLogo);
            isFtaChannel = itemView.findViewById(R.id.isFtaChannel);
            isFavChannel = itemView.findViewById(R.id.isFavChannel);
            isLockChannel = itemView.findViewById(R.id.isLockChannel);
            eventProgressBar = itemView.findViewById(R.id.eventProgressBar);
            lnrChList = itemView.findViewById(R.id.lnrChList);
        }

        public void bindData(ChannelCard channelCard, int selection, int position, String bqtype) {
            // The highlight follows the card at the selected index of the unfiltered list, so it
            // stays on that channel after filtering.
            if (selection >= 0 && selection < itemListFull.size() && channelCard == itemListFull.get(selection)) {
                lnrChList.setBackground(ContextCompat.getDrawable(MobileChannelListActivity.chListCtx, R.drawable.mobile_channel_background_selectable));
            } else {
                lnrChList.setBackground(ContextCompat.getDrawable(MobileChannelListActivity.chListCtx, R.drawable.mobile_channel_background_unselectable));
            }
            try {
                // Binding happens on the UI thread, where runOnUiThread runs the Runnable at once.
                // An exception from fetching or parsing the event XML therefore reaches the catch
                // below, which hides both event views.
                MobileChannelListActivity.chListAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cardType == TYPE_CHANNEL_LIST && new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance()).showEventOnChList()) {
                            // Asks the dongle SDK for this channel's info XML by program index,
                            // then parses out the present event's description, start and duration.
                            String mChannelInfoXmlString = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance()).getChannelInfoXmlString(channelCard.getProgIdx());
                            ChInfoDataModel mChInfoDataModel = mXmlParsers.parseChInfoXml(mChannelInfoXmlString);
                            // The progress comes from the present event's start time and duration.
                            int progress = TvTime.getProgressPercent(mChInfoDataModel.getEvt_p_time(), mChInfoDataModel.getEvt_p_dur());
                            // A description shorter than two characters counts as no event, and
                            // the line is hidden.
                            if (mChInfoDataModel.getEvt_p_des().length() < 2) {
                                eventText.setVisibility(View.INVISIBLE);
                            } else {
                                eventText.setText(mChInfoDataModel.getEvt_p_des());
                                eventText.setVisibility(View.VISIBLE);
                            }
                            // Zero or less means the event has not started or no times were found,
                            // so the bar is hidden.
                            if (progress > 0) {
                                eventProgressBar.setProgress(progress);
                                eventProgressBar.setVisibility(View.VISIBLE);
                            } else {
                                eventProgressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                eventText.setVisibility(View.INVISIBLE);
                eventProgressBar.setVisibility(View.INVISIBLE);
            }
            // An LCN of 0 falls back to the tuner channel number. Unlike the grid, no ATSC or
            // ISDB-T splitting is done here.
            if (String.valueOf(channelCard.getLcn()).equals("0")) {
                chNumber.setText(String.valueOf(channelCard.getChannelNumber()));
            } else {
                chNumber.setText(String.valueOf(channelCard.getLcn()));
            }
            // Radio channels get a " (RADIO)" suffix on their name. The comparison is exact and
            // case-sensitive.
            if (channelCard.getChannelType().equals("RADIO")) {
                chName.setText(channelCard.getChName() + " (RADIO)");
            } else {
                chName.setText(channelCard.getChName());
            }
            // The logo string is turned into a URL by Utils.getChLogoUrl and loaded with Glide. A
            // placeholder shows until the image arrives.
            Glide.with(MobileChannelListActivity.chListCtx).load(Utils.getChLogoUrl(channelCard.getChLogo())).fitCenter().placeholder(R.drawable.app_icon_logo_blue).into(channelLogo);
            if (channelCard.getIsFta() == 1) {
                isFtaChannel.setVisibility(View.INVISIBLE);
            } else {
                isFtaChannel.setVisibility(View.VISIBLE);
            }
            if (cardType == TYPE_CHANNEL_LIST) {
                if (channelCard.getIsFav() == 1) {
                    isFavChannel.setVisibility(View.VISIBLE);
                } else {
                    isFavChannel.setVisibility(View.INVISIBLE);
                }
                if (channelCard.getIsParental() == 1) {
                    // Parental-locked channels get the lock icon. Other channels have the image
                    // cleared, so a recycled row does not keep a stale lock.
                    isLockChannel.setImageDrawable(ContextCompat.getDrawable(MobileChannelListActivity.chListCtx, R.drawable.ic_infobar_lock_white));
                } else {
                    isLockChannel.setImageDrawable(null);
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bouquet id comes from the static ChannelBouquetAdapter.lastBqId, not
                    // from this adapter.
                    AppSettings as = new AppSettings(MobileChannelListActivity.chListCtx);
                    as.setLastBouquetId(ChannelBouquetAdapter.lastBqId);
                    as.setLastBouquetName(as.getLastBouquetNames());
                    as.setLastBouquetNames(bqtype);
                    as.setLastChannelId(position);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("chProgIdx", channelCard.getProgIdx());
                    // This reads back the value just stored, which is bqtype.
                    returnIntent.putExtra("chType", as.getLastBouquetNames());
                    // The result goes to whichever activity opened MobileChannelListActivity for a
                    // result. finish() then closes the list.
                    MobileChannelListActivity.chListAct.setResult(CHANNEL_PICK_REQUEST, returnIntent);
                    MobileChannelListActivity.chListAct.finish();
                }
            });
        }
    }

}
