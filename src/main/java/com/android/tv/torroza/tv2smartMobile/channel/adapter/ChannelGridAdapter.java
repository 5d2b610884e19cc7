/*
 * Shows channel cards in a grid, lets the user filter them by text, and opens the video player for
 * the tapped channel. The adapter keeps two lists: the live list it draws and a snapshot copy that
 * every filter pass searches, so clearing the filter restores all cards. Each card shows its
 * channel number in the form the active tuner type uses. A tap saves the bouquet and channel
 * position to the app settings, then starts the player. When adverts and ads are both on and the
 * device is offline, a non-cancelable dialog replaces playback, except in sample debug builds.
 */
package com.android.tv.torroza.tv2smartMobile.channel.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.channel.activity.MobileChannelListActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.utils.Utils;
import com.bumptech.glide.Glide;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelGridAdapter extends RecyclerView.Adapter<ChannelGridAdapter.ViewHolder> implements Filterable {
    private final static String TAG = ChannelGridAdapter.class.getSimpleName();
    /**
     * Created once, when the class loads, from MobileChannelListActivity.chListCtx, so that
     * context must be set before this class is first used.
     */
    public static TorrozaDongleInit dongleObject = TorrozaDongleInit.getInstance(MobileChannelListActivity.chListCtx);
    private static final boolean DEBUG = false;
    int itemLayoutId;
    /**
     * The list handed to the constructor. Filtering clears and refills this same list object, so
     * the caller's list changes too.
     */
    List<ChannelCard> itemList;
    /**
     * A snapshot taken in the constructor. Cards the caller adds to the list later are never
     * searched by the filter.
     */
    List<ChannelCard> itemListFull;
    String bqtype;
    /**
     * Bouquet index shared by every card. A tap saves it as the last bouquet id.
     */
    int pos;
    private AlertDialog mAlertDialog;

    /**
     * Does nothing, because DEBUG is a false constant. Set DEBUG to true to send messages to the
     * error log.
     */
    private static void Log(String Message) {
        if (DEBUG) {
            Log.e(TAG, Message);
        }
    }

    public ChannelGridAdapter(List<ChannelCard> itemList, int itemLayoutId, int p, String bqt) {
        this.itemList = itemList;
        this.itemLayoutId = itemLayoutId;
        this.bqtype = bqt;
        this.pos = p;
        itemListFull = new ArrayList<>(itemList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelGridAdapter.ViewHolder holder, int position) {
        // Every row gets the adapter-wide bouquet index and type, plus its own position in the
        // filtered list.
        holder.bindData(itemList.get(position), pos, bqtype, position);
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
            // A null or empty query brings back every card from the snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(itemListFull);
            } else {
                // The length check runs before trim, so a query of only spaces becomes "". Every
                // contains("") test is true, so all cards match.
                String filterPattern = constraint.toString().toLowerCase(Locale.ENGLISH).trim();
                for (ChannelCard item : itemListFull) {
                    // A card matches if the query appears in its name, its description or its
                    // logical channel number. For example, "12" matches LCN 112.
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
            // The results replace the contents of the drawn list in place, and the whole grid is
            // then redrawn.
            itemList.clear();
            itemList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtChannelCardNumber, txtChannelCardName, txtChannelCardEvent;
        ImageView imgChannelCardLogo, imgIsFtaChannel;
        ProgressBar pBarChannelCard;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtChannelCardNumber = itemView.findViewById(R.id.txtChannelCardNumber);
            txtChannelCardName = itemView.findViewById(R.id.txtChannelCardName);
            txtChannelCardEvent = itemView.findViewById(R.id.txtChannelCardEvent);
            pBarChannelCard = itemView.findViewById(R.id.pBarChannelCard);
            imgChannelCardLogo = itemView.findViewById(R.id.imgChannelCardLogo);
            imgIsFtaChannel = itemView.findViewById(R.id.imgIsFtaChannel);
        }

        public void bindData(ChannelCard channelCard, int pos, String bqtype, int position) {
            String lcn = null;
            // An LCN of 0 means the card has none, so the tuner's channel number is shown instead.
            if (String.valueOf(channelCard.getLcn()).equals("0")) {
                lcn = String.valueOf(channelCard.getChannelNumber());
            } else {
                lcn = String.valueOf(channelCard.getLcn());
            }
            // ATSC numbers are stored as major * 1000 + minor, ISDB-T as major * 100 + minor
            if (TunerUtils.isATSCJ83TunerType() || TunerUtils.isATSCVSB8TunerType()) {
                // For example, 5001 becomes "5-1" and 7000 becomes "7".
                int intPart = Integer.parseInt(lcn) / 1000;
                int decPart = Integer.parseInt(lcn) % 1000;
                if (decPart == 0) {
                    lcn = String.valueOf(intPart);
                } else {
                    lcn = String.valueOf(intPart) + "-" + String.valueOf(decPart);
                }
            } else if (TunerUtils.isISDBTTunerType()) {
                // For example, 1203 becomes "12-3" and 1200 becomes "12".
                int intPart = Integer.parseInt(lcn) / 100;
                int decPart = Integer.parseInt(lcn) % 100;
                if (decPart == 0) {
                    lcn = String.valueOf(intPart);
                } else {
                    lcn = String.valueOf(intPart) + "-" + String.valueOf(decPart);
                }
            }
            txtChannelCardNumber.setText(lcn);
            txtChannelCardName.setText(channelCard.getChName());
            // Marking the views as selected is what lets a TextView with marquee ellipsizing
            // scroll its text.
            txtChannelCardName.setSelected(true);
            txtChannelCardEvent.setSelected(true);
            String iconResource = channelCard.getChLogo();
            // A logo string of only digits is parsed to an int and mapped through the int overload
            // of getChLogo. Any other string goes through the string overload. The Object casts
            // give the ternary one type for Glide's load. The placeholder shows until the image
            // arrives.
            Glide.with(DongleCheckActivity.dongleCtx).load(Utils.isStringOnlyNumbers(iconResource) ? (Object) Integer.valueOf(Utils.getChLogo(Integer.parseInt(iconResource))) : (Object) Utils.getChLogo(iconResource)).fitCenter().placeholder(R.drawable.app_icon_logo_white).into(imgChannelCardLogo);
            // Free-to-air cards (flag 1) hide the marker. INVISIBLE keeps its space in the layout,
            // so the cards stay aligned.
            if (channelCard.getIsFta() == 1) {
                imgIsFtaChannel.setVisibility(View.INVISIBLE);
            } else {
                imgIsFtaChannel.setVisibility(View.VISIBLE);
            }
            // The listener captures this bind's pos, bqtype and position. A rebound holder gets a
            // new listener with the new values.
            itemView.setOnClickListener(runPlayerActivity -> {
                DongleSessionInfo dongleSessionInstance = DongleSessionInfo.getInstance();
                AppSettings appSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
                appSettings.setLastBouquetId(pos);
                appSettings.setLastBouquetName(channelCard.getChannelType());
                appSettings.setLastBouquetNames(bqtype);
                // The index saved here is the position in the filtered list, not in the snapshot.
                appSettings.setLastChannelId(position);
                Intent vlcIntent = new Intent(DongleCheckActivity.dongleCtx, VlcVideoPlayerActivity.class);
                vlcIntent.putExtra("VLC_CURRENT_CHANNEL", channelCard);
                // Playback is held back only when adverts are enabled, the ads setting is on and
                // the network is offline. Every other path starts the player at once.
                if (dongleSessionInstance.isAdvertEnabled()) {
                    if (appSettings.isShowAds()) {
                        if (NetworkUtils.isNetworkOnline()) {
                            DongleCheckActivity.dongleCtx.startActivity(vlcIntent);
                        } else {
                            // Sample debug builds play even when offline.
                            if (BuildConfig.DEBUG_SAMPLE_BUILD) {
                                DongleCheckActivity.dongleCtx.startActivity(vlcIntent);
                            } else {
                                displayPopupNoInternet();
                            }
                        }
                    } else {
                        DongleCheckActivity.dongleCtx.startActivity(vlcIntent);
                    }
                } else {
                    DongleCheckActivity.dongleCtx.startActivity(vlcIntent);
                }
            });
        }
    }


    /**
     * Shows the no-internet warning. Its buttons lead either to Wi-Fi settings or back to the
     * grid.
     */
    private void displayPopupNoInternet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DongleCheckActivity.dongleCtx);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(R.string.string_app_dongle_check_activity__please_check_you_internet_connection);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.open_network_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // mAlertDialog is assigned before show(), so by the time a button is clicked it
                // holds this dialog.
                mAlertDialog.dismiss();
                // The cast requires DongleCheckActivity.dongleCtx to be an Activity. A device
                // without a Wi-Fi settings screen falls into the catch.
                try {
                    ((Activity) DongleCheckActivity.dongleCtx).startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(TiViConConnectApp.getTiViConConnectApp_instance(), R.string.string_app_menu_settings_fragment_that_option_is_not_support,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(DongleCheckActivity.dongleCtx, R.string.string_app_dongle_check_activity_exiting, Toast.LENGTH_LONG).show();
                mAlertDialog.dismiss();
            }
        });
        // Back and outside taps cannot close the dialog, so the user must press one of the two
        // buttons.
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.show();
        mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).requestFocus();
    }

}
