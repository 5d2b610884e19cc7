/*
 * Shows a menu over the playing channel with tuning and PID details, favorites, a parental lock
 * toggle, and audio and subtitle pickers. getOption copies the channel card, track maps and
 * current track ids from the fragment arguments into static fields; the click handlers and
 * refreshAboutInfo then read those fields. Actions that affect playback are not applied here.
 * Instead, sendMessage issues a local broadcast with action "CMD_VIDEO_PLAYER_MENU", a "CMD"
 * string and an optional "PARA1" int. Favorite membership is read and written through
 * ChannelsAndProgramsDBHandler. Because the state is static, it outlives a single fragment
 * instance, and onCreateView resets only the two change flags.
 */
package com.android.tv.torroza.tv2smartMobile.channel.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.tv.torroza.R;
import com.android.tv.torroza.tv2smartMobile.settings.fav.fragment.MobileDialogRemoveFavFromGroup;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.player.PlayerMenuActivity;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobilePlayerMenuFragment extends Fragment {
    private static final String TAG = "PlayerMenuFragment";
    private static final boolean DEBUG = false;
    View generalView;
    private View viewPlayerMenu;
    private TextView txtAddtoFavList, txtAddtoParentalControl, txtFrequencyValue, txtRemovetoFavList, txtServiceIdValue, txtVideoIdValue, txttxtAudioIdValue;
    private LinearLayout linAddtoFavList, linRemovetoFavList, linAddtoParentalControl, linDefaultAudioLang, linDefaultSubtitleLang, linInfoList;
    /**
     * Current channel from the arguments; refreshAboutInfo uses it to choose between showing an IP
     * address and port or RF tuning details.
     */
    private static ChannelCard currentChannelCard;

    /**
     * Maps from a track label to a track id. The dialogs unbox the values with an (int) cast, so
     * each value must be an Integer. getOption replaces both maps.
     */
    private static HashMap mAudioTracksListMap = new HashMap(), mSubListMap = new HashMap();
    /**
     * Index of the checked row in each picker, counted in the map's key iteration order. It is
     * kept between openings of the dialogs.
     */
    private static int checkedAudioItem, checkedSubtitleItem;
    /**
     * Ids of the audio and subtitle tracks playing when the menu opened. They are compared against
     * map values to find the row to pre-check.
     */
    private static int curSubtitle = 0, curTrack = 0;

    /**
     * Copied from the channel card by getOption. Only isLock and isFav are later changed by this
     * class.
     */
    private static int isFav = 0,isLock = 0,freq = 0, s_id = 0, tp_id = 0, vpid = 0, sym = 0, qam = 0, bw = 0, ipPort = 0;
    private static String ipAddr = "", pol = "";
    private AppSettings appSettings;
    public static MobileDialogRemoveFavFromGroup dialogRemoveFavFromGroup;
    /**
     * Once set, a picker keeps the user's last choice as its checked row instead of re-deriving it
     * from curTrack or curSubtitle.
     */
    private static boolean isAudioChanged = false, isSubChanged = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        generalView = inflater.inflate(R.layout.mobile_player_menu_fragment, container, false);
        appSettings = new AppSettings(PlayerMenuActivity.playerMenuCtx);
        viewPlayerMenu = (View) generalView.findViewById(R.id.viewPlayerMenu);

        txtFrequencyValue = (TextView)generalView.findViewById(R.id.txtFrequencyValue);
        txtRemovetoFavList = (TextView) generalView.findViewById(R.id.txtRemovetoFavList);
        txtServiceIdValue = (TextView) generalView.findViewById(R.id.txtServiceIdValue);
        txtVideoIdValue = (TextView) generalView.findViewById(R.id.txtVideoIdValue);
        txttxtAudioIdValue = (TextView) generalView.findViewById(R.id.txttxtAudioIdValue);
        txtAddtoFavList = (TextView) generalView.findViewById(R.id.txtAddtoFavList);
        txtAddtoParentalControl = (TextView) generalView.findViewById(R.id.txtAddtoParentalControl);

        linAddtoFavList = (LinearLayout) generalView.findViewById(R.id.linAddtoFavList);
        linRemovetoFavList = (LinearLayout) generalView.findViewById(R.id.linRemovetoFavList);
        linAddtoParentalControl = (LinearLayout) generalView.findViewById(R.id.linAddtoParentalControl);

        linDefaultAudioLang = (LinearLayout) generalView.findViewById(R.id.linDefaultAudioLang);
        linDefaultSubtitleLang = (LinearLayout) generalView.findViewById(R.id.linDefaultSubtitleLang);
        linInfoList = (LinearLayout) generalView.findViewById(R.id.linInfoList);

        // Must run before the favorites check below, which needs s_id and tp_id from the
        // arguments.
        getOption();

        // The remove option is shown white when the channel belongs to at least one user group,
        // otherwise in the dimmer value color.
        if (ChannelsAndProgramsDBHandler.getInstance().getChannelUserFavGroups(s_id, tp_id).size() >= 1) {
            txtRemovetoFavList.setTextColor(getResources().getColor(R.color.lb_tv_white));
        } else {
            txtRemovetoFavList.setTextColor(getResources().getColor(R.color.about_value_color));
        }

        // Cleared so a newly opened menu pre-checks rows from the player's current tracks and not
        // from the previous menu's picks.
        isAudioChanged = false;
        isSubChanged = false;

        // Tapping the backdrop view closes the whole host activity, not just this fragment.
        viewPlayerMenu.setOnClickListener((v) ->
        {
            PlayerMenuActivity.playerMenuAct.finish();
        });

        linAddtoParentalControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Both branches send the same toggle command, so the receiver flips the lock. Only
                // the local flag and the label track the new state here.
                if (isLock == 1)
                {
                    isLock = 0;
                    txtAddtoParentalControl.setText(PlayerMenuActivity.playerMenuCtx.getString(R.string.string_app_player_menu_fragment_add_channel_to_parental_control_list));
                    sendMessage("CMD_PLAYER_TOGGLE_LOCK");
                } else {
                    isLock = 1;
                    txtAddtoParentalControl.setText(PlayerMenuActivity.playerMenuCtx.getString(R.string.string_app_player_menu_fragment_remove_channel_from_parental_control_list));
                    sendMessage("CMD_PLAYER_TOGGLE_LOCK");
                }
            }
        });

        linAddtoFavList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Set as soon as the row is tapped, before a group has been chosen in the dialog.
                isFav = 1;
                addToBouquetDialog();
            }
        });

        txtRemovetoFavList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Membership is queried again at click time because a removal may have changed it
                // since the view was created. With no groups, the text is made unclickable.
                if (ChannelsAndProgramsDBHandler.getInstance().getChannelUserFavGroups(s_id, tp_id).size() >= 1) {
                    txtRemovetoFavList.setClickable(true);
                    txtRemovetoFavList.setEnabled(true);
                    dialogRemoveFavFromGroup = new MobileDialogRemoveFavFromGroup(PlayerMenuActivity.playerMenuAct, PlayerMenuActivity.playerMenuCtx, s_id, tp_id);

                    // Clears the default window background so only the dialog's own layout is
                    // drawn.
                    dialogRemoveFavFromGroup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogRemoveFavFromGroup.show();
                } else {
                    txtRemovetoFavList.setClickable(false);
                }
            }
        });

        linDefaultAudioLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayAudioSelectionAlert();
            }
        });

        linDefaultSubtitleLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySubtitleSelectionAlert();
            }
        });

        return generalView;
    }

    @Override
    public void onResume() {
        refreshAboutInfo();

        // The label is rebuilt from isLock on every resume so it matches the last toggle.
        if (isLock == 1) {
            txtAddtoParentalControl.setText(PlayerMenuActivity.playerMenuCtx.getString(R.string.string_app_player_menu_fragment_remove_channel_from_parental_control_list));
        } else {
            txtAddtoParentalControl.setText(PlayerMenuActivity.playerMenuCtx.getString(R.string.string_app_player_menu_fragment_add_channel_to_parental_control_list));
        }
        super.onResume();
    }

    /**
     * Fills the info rows. The audio and subtitle rows start disabled and are enabled only when
     * their map holds at least one track.
     */
    private void refreshAboutInfo() {
        String frequencyValue = "";

        linDefaultAudioLang.setEnabled(false);
        linDefaultSubtitleLang.setEnabled(false);

        // Network channels have no RF parameters, so the address is shown as "ip:port".
        if (TunerUtils.isIPTVChType(currentChannelCard) || TunerUtils.isOTTChType(currentChannelCard)) {
            txtFrequencyValue.setText(ipAddr + ":" + ipPort);
        } else {
            // For example, freq 474000 first gives "47400000 KHz". That string is longer than 4
            // characters, so it is rebuilt as "474000 KHz".
            frequencyValue = freq + "00 KHz";
            if (frequencyValue.length() > 4) {
                frequencyValue = freq + " KHz";
            }

            // A suffix is added per tuner type, and zero or empty values are skipped. For example,
            // DVB-T with bw 8 gives "474000 KHz / 8 M".
            if (TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()) {
                if (bw != 0) {
                    frequencyValue = frequencyValue + " / " + bw + " M";
                }
            } else if (TunerUtils.isATSCVSB8TunerType()) {
                if (bw != 0) {
                    frequencyValue = frequencyValue + " / " + bw + " M";
                }
            } else if (TunerUtils.isDVBCTunerType()) {
                // For DVB-C, qam 256 and sym 6900 give "... / 256 QAM / 6900 SR".
                if (qam != 0) {
                    frequencyValue = frequencyValue + " / " + qam + " QAM";
                }
                if (sym != 0) {
                    frequencyValue = frequencyValue + " / " + sym + " SR";
                }
            } else if (TunerUtils.isDVBSTunerType()) {
                if (!pol.isEmpty()) {
                    frequencyValue = frequencyValue + " / " + pol;
                }

                if (sym != 0) {
                    frequencyValue = frequencyValue + " / " + sym + " SR";
                }
            }
            txtFrequencyValue.setText(frequencyValue);

        }

        txtServiceIdValue.setText(String.valueOf(s_id));
        // Formatting as hex and parsing back from base 16 returns the same number. For example,
        // 256 gives "100" and then 256, and -1 gives "FFFFFFFF", which the int cast turns back
        // into -1.
        txttxtAudioIdValue.setText(String.valueOf((int)Long.parseLong(String.format("%X",curTrack), 16)));
        txtVideoIdValue.setText(String.valueOf((int)Long.parseLong(String.format("%X",vpid), 16)));

        // Besides enabling the row, this lists each entry through Log, which prints only when
        // DEBUG is true.
        if(mAudioTracksListMap != null && !mAudioTracksListMap.isEmpty()) {
            linDefaultAudioLang.setEnabled(true);

            ArrayList<String> AudioListKeys = new ArrayList<String>(mAudioTracksListMap.keySet());

            for (String listKey : AudioListKeys) {
                Log("AudioListKey: " + listKey);
                Log("AudioListValue: " + mAudioTracksListMap.get(listKey));
            }
        }

        if (mSubListMap != null && !mSubListMap.isEmpty()) {
            linDefaultSubtitleLang.setEnabled(true);

            ArrayList<String> SubtitleListKeys = new ArrayList<String>(mSubListMap.keySet());

            for (String listKey : SubtitleListKeys) {
                Log("SubtitleListKey: " + listKey);
                Log("SubtitleListValue: " + mSubListMap.get(listKey));
            }
        }
    }

    /**
     * Lists four fixed favorite labels followed by every user group from the database. The result
     * is handled in the item click listener, and the method itself always returns false.
     */
    public boolean addToBouquetDialog() {
        ArrayList<String> groupNames = new ArrayList<String>();
        groupNames = ChannelsAndProgramsDBHandler.getInstance().getAllFavGroup();

        List<String> users2 = new ArrayList<String>();
        users2.add("Favorite 1");
        users2.add("Favorite 2");
        users2.add("Favorite 3");
        users2.add("Favorite 4");

        for(int i = 0 ; i < groupNames.size() ; i++)
        {
            users2.add(groupNames.get(i));
        }

        // Declared final so the click listener can read the label of a user group.
        final CharSequence[] charSequenceItems = users2.toArray(new CharSequence[users2.size()]);

        //Datatype of charSequenceItems will be CharSequence[]
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CreTVDialogTheme);

        builder.setTitle(getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_group));
        builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                int i;
                String str;

                // The first four entries map to fixed ids 901–904. Other entries use item + 901 as
                // the id, e.g. item 4 -> 905, with the list label as the name.
                switch (item) {
                    case 0:
                        str = "FAVORITE 1";
                        i = 901;
                        break;
                    case 1:
                        str = "FAVORITE 2";
                        i = 902;
                        break;
                    case 2:
                        str = "FAVORITE 3";
                        i = 903;
                        break;
                    case 3:
                        str = "FAVORITE 4";
                        i = 904;
                        break;
                    default:
                        str = String.valueOf(charSequenceItems[item]);
                        i =  item + 901;
                }

                // The group id i is passed both as fav_id and as the ch_num argument.
                addChannelToBouquet(i, str, s_id, i, tp_id);
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        return false;
    }


    /**
     * On success, shows a toast, broadcasts CMD_PLAYER_ADD_FAV and finishes the host activity. On
     * failure, only a toast is shown and the menu stays open.
     */
    public void addChannelToBouquet(int fav_id, String fav_name, int s_id, int ch_num, int tsid)
    {
        if (ChannelsAndProgramsDBHandler.getInstance().addChannelToUserBouquetList(fav_id, fav_name, s_id, ch_num, tsid)) {
            Toast.makeText(getActivity(), getString(R.string.string_app_fav_channel_fragment_fav_channels_add_to_group), Toast.LENGTH_SHORT).show();
            sendMessage("CMD_PLAYER_ADD_FAV");
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), getString(R.string.string_app_fav_channel_fragment_fav_channels_cannot_add), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the arguments into the static fields and always returns 0. With no arguments, every
     * field keeps its value from the previous menu.
     */
    public int getOption() {
        Bundle extras = getArguments();

        if (extras != null)
        {
            currentChannelCard = extras.getParcelable("VLC_CURRENT_CHANNEL");
            curSubtitle = extras.getInt("curSubtitle");
            // A missing "subList" or "trackList" key sets the map to null. refreshAboutInfo checks
            // for null before using the maps.
            mSubListMap = (HashMap) extras.getSerializable("subList");

            curTrack = extras.getInt("curTrack");
            mAudioTracksListMap = (HashMap) extras.getSerializable("trackList");

            isFav = currentChannelCard.getIsFav();
            isLock = currentChannelCard.getIsParental();
            freq = currentChannelCard.getFreq();
            s_id = currentChannelCard.getsId();
            tp_id = currentChannelCard.getTpId();

            vpid = extras.getInt("vPid");
            sym = currentChannelCard.getSym();
            qam = currentChannelCard.getQam();
            bw = currentChannelCard.getBw();
            ipPort = currentChannelCard.getIpPort();
            ipAddr = currentChannelCard.getIp();
            pol = currentChannelCard.getPol();
        }

        return 0;
    }

    // Language Section
    private void displayAudioSelectionAlert() {
        // Row order follows the HashMap's key iteration order. The row whose value equals curTrack
        // becomes checked; if no value matches, the previous checkedAudioItem is kept, starting at
        // 0.
        ArrayList<String> audioListTracks = new ArrayList<String>(mAudioTracksListMap.keySet());
        final String[] audioList = audioListTracks.toArray(new String[audioListTracks.size()]);

        if (!isAudioChanged) {
            for (int i = 0; i < audioList.length; i++) {
                if (curTrack == (int) mAudioTracksListMap.get(audioList[i]))
                {
                    checkedAudioItem = i;
                }
            }
        }

        // create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerMenuActivity.playerMenuCtx);
        // set the title for the alert dialog
        builder.setTitle(R.string.string_app_player_menu_frag_audio_sel_alert_title);
        // Set radio buttons for all available audio tracks.
        builder.setSingleChoiceItems(audioList, checkedAudioItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log("ClickedItem: " + audioList[which]);
                Log("ClickedItemKey: " + mAudioTracksListMap.get(audioList[which]));

                // The map value, the track id, is what the player receives, while `which` is only
                // the row position.
                int newLangKey = (int)mAudioTracksListMap.get(audioList[which]);
                Log("NewLanguageKey: " + newLangKey);
                Log("NewAudioIndex: " + which);

                isAudioChanged = true;
                checkedAudioItem = which;

                // The new id travels as "PARA1". curTrack is not updated here, which is why
                // isAudioChanged keeps this pick checked next time.
                sendMessage("CMD_PLAYER_CHANGE_TRACK", newLangKey);

                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Works like the audio picker: the row matching curSubtitle is pre-checked unless the user has
     * already picked one, and the chosen id is broadcast as CMD_PLAYER_CHANGE_SUBTITLE.
     */
    private void displaySubtitleSelectionAlert() {
        ArrayList<String> SubtitleListKeys = new ArrayList<String>(mSubListMap.keySet());
        final String[] subList = SubtitleListKeys.toArray(new String[SubtitleListKeys.size()]);

        if (!isSubChanged) {
            for (int i = 0; i < subList.length; i++) {
                if (curSubtitle == (int) mSubListMap.get(subList[i]))
                {
                    checkedSubtitleItem = i;
                }
            }
        }

        // create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerMenuActivity.playerMenuCtx);
        // set the title for the alert dialog
        builder.setTitle(R.string.string_app_player_menu_frag_subtitle_sel_alert_title);
        // Set radio buttons for all available subtitle tracks.
        builder.setSingleChoiceItems(subList, checkedSubtitleItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log("ClickedItem: " + subList[which]);
                Log("ClickedItemKey: " + mSubListMap.get(subList[which]));

               int newSubKey = (int)mSubListMap.get(subList[which]);
                Log("NewSubKey: " + newSubKey);
                Log("NewSubIndex:" + which);

                checkedSubtitleItem = which;

                isSubChanged = true;
                sendMessage("CMD_PLAYER_CHANGE_SUBTITLE", newSubKey);
                dialog.dismiss();
                }
        });

        builder.show();
    }

    /**
     * Writes a warning-level entry only when DEBUG is true. With DEBUG false, every call does
     * nothing.
     */
    private static void Log(String message) {
        if (DEBUG)
            Log.w(TAG, message);
    }

    /**
     * Sends a command with no parameter, such as the lock toggle or the favorite add, to receivers
     * of "CMD_VIDEO_PLAYER_MENU".
     */
    private void sendMessage(String msg) {
        Intent intent = new Intent("CMD_VIDEO_PLAYER_MENU");
        intent.putExtra("CMD", msg);

        Utils.sendLocalAppBroadCast(intent);
    }

    /**
     * Same as the single-argument form, and also carries an int parameter under "PARA1", such as a
     * track id.
     */
    private void sendMessage(String msg, int para1) {
        Intent intent = new Intent("CMD_VIDEO_PLAYER_MENU");
        intent.putExtra("CMD",msg);
        intent.putExtra("PARA1",para1);

        Utils.sendLocalAppBroadCast(intent);
    }
}
