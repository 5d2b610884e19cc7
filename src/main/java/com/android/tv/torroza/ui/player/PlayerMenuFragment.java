/*
 * Builds and drives the in-player settings menu for the current channel on a Leanback TV screen.
 * The outer fragment copies launch arguments into static fields in getOption, then starts a
 * PrefFragment whose onCreatePreferences reads those fields to fill the audio track, subtitle and
 * audio mode lists, the record, favourite and parental lock rows, and the tuning info rows. User
 * choices are not applied here: each becomes a broadcast with action CMD_VIDEO_PLAYER_MENU
 * carrying a CMD name and optional PARA1/PARA2 extras, and favourite edits go through
 * ChannelsAndProgramsDBHandler first. The static fields and the fragment stack are shared by every
 * instance, so getOption must run before any PrefFragment is built.
 */
package com.android.tv.torroza.ui.player;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.Utils;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Hosts the preference pages, and answers preference lookups through whichever PrefFragment was
 * attached last.
 */
public class PlayerMenuFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {
    private static final String TAG = "PlayerMenuFragment";

    /**
     * Each attached PrefFragment is pushed in onAttach and popped in onDetach, so the top is the
     * most recently attached page. findPreference peeks it, which throws EmptyStackException when
     * no page is attached.
     */
    private static final Stack<Fragment> fragments = new Stack<>();

    private static final boolean DEBUG = false;


    /**
     * These keys must match preferences in R.xml.player_prefs. onCreatePreferences uses the
     * findPreference results without null checks, so a missing key ends in a NullPointerException.
     */
    private static final String KEY_PLAYER_AUDIO_MODE_LIST = "prefs_player_list_audio_mode";
    private static final String KEY_PLAYER_AUDIO_LIST = "prefs_player_list_audio_lang";

    private static final String KEY_PLAYER_SUB_LIST = "prefs_player_list_subtitles_lang";

    private static final String KEY_PLAYER_ADD_FAV = "prefs_player_channel_add_fav";
    private static final String KEY_PLAYER_REMOVE_FAV = "prefs_player_channel_remove_fav";
    private static final String KEY_PLAYER_LOCK = "prefs_player_channel_lock";

    private static final String KEY_PLAYER_CH_FREQ = "prefs_player_ch_freq";
    private static final String KEY_PLAYER_CH_SID = "prefs_player_ch_serviceId";
    private static final String KEY_PLAYER_CH_APID = "prefs_player_ch_audioPid";
    private static final String KEY_PLAYER_CH_VPID = "prefs_player_ch_videoPid";
    private static final String KEY_PLAYER_REC   = "prefs_player_start_stop_record";

    /**
     * Maps each display label to a track id, stored as a boxed Integer and cast with (int) when
     * read. getOption replaces them from the trackList and subList arguments, and they become null
     * when those arguments are absent.
     */
    private static HashMap mAudioTracksListMap = new HashMap();
    private static HashMap mSubListMap = new HashMap();
    /**
     * Ids of the selected subtitle and audio track. The change listeners update them so that a
     * reopened page preselects the new choice, and curTrack also feeds the Audio PID row.
     */
    private static int curSubtitle = 0;
    private static int curTrack = 0;

    private static ChannelCard currentChannelCard;

    /**
     * Channel attributes copied from currentChannelCard in getOption. isLock is 1 when the channel
     * is on the parental list, and the lock row flips it locally.
     */
    private static int isFav = 0;
    private static int isLock = 0;
    private static int freq = 0;
    private static int s_id = 0;
    private static int tp_id = 0;

    private static int vpid = 0;

    private static int sym = 0;
    private static int qam = 0;
    private static int bw = 0;
    private static String ipAddr = "";

    private static int ipPort = 0;

    /**
     * Selected audio output mode, written into the audio mode list as its value. It stays 1 until
     * getOption reads outputChannel, which yields 0 when that argument is missing.
     */
    private static int outputChannel = 1;

    private static String pol = "";

    public static final String CMD_PLAYER_CHANGE_AUDIO_MODE	  	  = "CMD_PLAYER_CHANGE_AUDIO_MODE";

    // about preferences fragment page, will contain all the preferences
    public static class PrefFragment extends LeanbackPreferenceFragment {
        /**
         * Inflates the page and fills every row from the static fields set by getOption. A null
         * root inflates the whole resource, while a key inflates only that sub-screen.
         */
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Log( "onCreatePreferences");
            String root = getArguments().getString("root", null);
            int prefResId = getArguments().getInt("preferenceResource");

            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }

            // The list starts disabled and is only enabled and filled when the track map has
            // entries, so an empty or null map leaves a greyed-out row.
            int selIndex = 0;
            ListPreference lp;
            lp = (ListPreference) findPreference(KEY_PLAYER_AUDIO_LIST);
            lp.setEnabled(false);
            if (mAudioTracksListMap!= null && !mAudioTracksListMap.isEmpty() ) {
                lp.setEnabled(true);

                ListPreference trackPrefList = lp;

                lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Returning false stops the preference from storing newValue itself, so
                        // the value index is set by hand and the new track id goes to the player
                        // as PARA1.
                        String stringValue = (String) newValue;
                        curTrack = Integer.valueOf(stringValue);
                        trackPrefList.setValueIndex(trackPrefList.findIndexOfValue(stringValue));
                        sendMessage("CMD_PLAYER_CHANGE_TRACK", Integer.valueOf(stringValue));
                        return false;
                    }
                });

                // Keys become the visible entries and values become the entry values. Both come
                // from iterating the same unmodified HashMap, so position i of each refers to the
                // same track: {"English": 101, "French": 102} gives entries English, French and
                // values "101", "102" in one shared order.
                CharSequence[] entries = (CharSequence[]) (mAudioTracksListMap.keySet().toArray(new CharSequence[0]));
                CharSequence[] entriesValue = new CharSequence[mAudioTracksListMap.values().size()];
                int k = 0;
                for (Object keySet : mAudioTracksListMap.values()) {
                    entriesValue[k] = String.valueOf((int) keySet);
                    k++;
                }
                lp.setEntries(entries);
                lp.setEntryValues(entriesValue);

                // Preselects the entry whose id equals curTrack. With several matches the last one
                // wins, and with none the first entry is shown.
                selIndex = 0;
                int mIndex = 0;
                for (Object keySet : mAudioTracksListMap.values()) {
                    if ((int) keySet == curTrack) {
                        selIndex = mIndex;
                    }
                    mIndex++;
                }

                lp.setValueIndex(selIndex);
                lp.setPersistent(true);
            }

            lp = (ListPreference) findPreference(KEY_PLAYER_SUB_LIST);
            lp.setEnabled(false);
            if (mSubListMap!= null && !mSubListMap.isEmpty() ) {
                lp.setEnabled(true);

                ListPreference subPrefList = lp;

                lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        String stringValue = (String) newValue;
                        curSubtitle = Integer.valueOf(stringValue);
                        subPrefList.setValueIndex(subPrefList.findIndexOfValue(stringValue));
                        // isEbup is derived from the chosen label's text, checked
                        // case-insensitively in order. A label containing "sub" or "captions"
                        // gives false even if it also contains "teletext", so only a label like
                        // "Teletext English" yields true; any other label also stays false.
                        String subEntry = String.valueOf(subPrefList.getEntry());
                        boolean isEbup = false;
                        if (subEntry.toLowerCase().contains("sub".toLowerCase()) || subEntry.toLowerCase().contains("captions".toLowerCase())) {
                            isEbup = false;
                        } else if (subEntry.toLowerCase().contains("teletext".toLowerCase())) {
                            isEbup = true;
                        } else if (subEntry.toLowerCase().contains("track".toLowerCase())) {
                            isEbup = false;
                        } else if (subEntry.toLowerCase().contains("disable".toLowerCase())) {
                            isEbup = false;
                        }

                        // Sends the subtitle id as PARA1 and the teletext flag as PARA2.
                        sendMessage("CMD_PLAYER_CHANGE_SUBTITLE", Integer.valueOf(stringValue), isEbup);
                        return false;
                    }
                });
                CharSequence[] entries = (CharSequence[]) (mSubListMap.keySet().toArray(new CharSequence[0]));
                CharSequence[] entriesValue = new CharSequence[mSubListMap.values().size()];
                int k = 0;
                for (Object keySet : mSubListMap.values()) {
                    entriesValue[k] = String.valueOf((int) keySet);
                    k++;
                }
                lp.setEntries(entries);
                lp.setEntryValues(entriesValue);
                selIndex = 0;
                int mIndex = 0;
                for (Object keySet : mSubListMap.values()) {
                    if ((int) keySet == curSubtitle) {
                        selIndex = mIndex;
                    }
                    mIndex++;
                }
                lp.setValueIndex(selIndex);
                lp.setPersistent(true);
            }

            ListPreference audioModePref;
            audioModePref = (ListPreference) findPreference(KEY_PLAYER_AUDIO_MODE_LIST);
            audioModePref.setEnabled(true);
            // Unlike the two lists above, this listener returns true, so the ListPreference stores
            // the chosen mode itself before the mode is broadcast.
            audioModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String stringValue = (String) newValue;
                    sendMessage(CMD_PLAYER_CHANGE_AUDIO_MODE, Integer.valueOf(stringValue));
                    return true;
                }
            });
            audioModePref.setValue(String.valueOf(outputChannel));

            // PVR
            Preference playPref;
            // Record row: hidden for IPTV and OTT channels. Otherwise it is shown when PVR is
            // enabled, and titled stop or start depending on whether the dongle reports an active
            // recording.
            playPref = findPreference(KEY_PLAYER_REC);
            playPref.setVisible(DongleSessionInfo.getInstance().isEnablePVR());

            if(TunerUtils.isIPTVChType(currentChannelCard) || TunerUtils.isOTTChType(currentChannelCard)) {
                playPref.setVisible(false);
            } else {
                if(DongleSessionInfo.getInstance().isEnablePVR()) {
                    playPref.setVisible(true);
                } else {
                    playPref.setVisible(false);
                }

                if(TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance()).isRecording()){
                    playPref.setTitle(PlayerMenuActivity.playerMenuCtx.getString(R.string.string_app_player_menu_fragment_stop_recording));
                } else{
                    playPref.setTitle(PlayerMenuActivity.playerMenuCtx.getString(R.string.string_app_player_menu_fragment_start_recording));
                }
            }

            // Fav
            Preference favPref;
            favPref = findPreference(KEY_PLAYER_ADD_FAV);

            Preference favRemovePref;
            favRemovePref = findPreference(KEY_PLAYER_REMOVE_FAV);
            ChannelsAndProgramsDBHandler channelsAndProgramsDBHandler = ChannelsAndProgramsDBHandler.getInstance();
            // Maps group id to group name for the user favourite groups that hold this service on
            // this transport. The remove row is disabled when the channel is in none of them.
            Map<String,String> tpChFavGrpIds = channelsAndProgramsDBHandler.getChannelUserFavGroups(s_id, tp_id);
            favRemovePref.setEnabled(!tpChFavGrpIds.isEmpty());

            // The build flag decides visibility of both favourite rows, independent of the enabled
            // state set above.
            if (BuildConfig.ENABLE_FAVORITE_CHANNELS) {
                // add favourite
                favPref.setVisible(true);
                // remove favourite
                favRemovePref.setVisible(true);
            } else {
                favPref.setVisible(false);
                // remove favourite
                favRemovePref.setVisible(false);
            }

            // Channel lock
            Preference lockPref;
            lockPref = findPreference(KEY_PLAYER_LOCK);
            // The title describes the action a click performs: remove when the channel is locked,
            // add otherwise.
            if (isLock == 1) {
                lockPref.setTitle(PlayerMenuActivity.playerMenuCtx.getString(R.string.string_app_player_menu_fragment_remove_channel_from_parental_control_list));
            } else {
                lockPref.setTitle(PlayerMenuActivity.playerMenuCtx.getString(R.string.string_app_player_menu_fragment_add_channel_to_parental_control_list));
            }

            // Frequency
            Preference freqPref;
            freqPref = findPreference(KEY_PLAYER_CH_FREQ);
            // IPTV and OTT channels show address:port instead of a frequency, except that the row
            // is hidden when the dongle customer id is 212 or 184.
            if (TunerUtils.isIPTVChType(currentChannelCard) || TunerUtils.isOTTChType(currentChannelCard)) {
                if(DongleSessionInfo.getInstance().getDongleCustomerId() == 212 || DongleSessionInfo.getInstance().getDongleCustomerId() == 184) {
                    freqPref.setVisible(false);
                } else {
                    freqPref.setTitle(getString(R.string.string_app_player_prefs_title_information_address));
                    freqPref.setSummary(ipAddr + ":" + ipPort);
                }
            } else {
                freqPref.setTitle(getString(R.string.string_app_player_prefs_title_information_frequency));
                // The frequency text is chosen by digit count: 4740 (four digits) becomes "474000
                // KHz", while 47400 becomes "47400 MHz". The tuner type then decides which extras
                // follow, each added only when non-zero or non-empty; for example, DVB-C with qam
                // 256 and sym 6900 adds " / 256 QAM / 6900 SR".
                String freqRS = String.valueOf(freq);
                if (freqRS.length() <= 4) {
                    freqRS = freq + "00" + " KHz";
                } else {
                    freqRS = freq + " MHz";
                }
                if(TunerUtils.isDVBTTunerType() || TunerUtils.isISDBTTunerType()){
                    if (bw != 0) {
                        freqRS += " / " + bw + " M";
                    }
                } else if(TunerUtils.isATSCVSB8TunerType()) {
                    if (bw != 0) {
                        freqRS += " / " + bw + " M";
                    }
                } else if(TunerUtils.isDVBCTunerType()) {
                    if (qam != 0) {
                        freqRS += " / " + qam + " QAM";
                    }
                    if (sym != 0) {
                        freqRS += " / " + sym + " SR";
                    }
                } else if(TunerUtils.isDVBSTunerType()) {
                    if (pol.isEmpty() == false) {
                        freqRS += " / " + pol;
                    }
                    if (sym != 0) {
                        freqRS += " / " + sym + " SR";
                    }
                }
                freqPref.setSummary(freqRS);
            }

            // Service ID
            Preference sidPref;
            sidPref = findPreference(KEY_PLAYER_CH_SID);
            sidPref.setSummary(String.valueOf(s_id));


            // Audio PID
            Preference apidPref;
            apidPref = findPreference(KEY_PLAYER_CH_APID);
            // Formats the id as hex and parses it back as hex, so the summary shows the same
            // number in decimal: curTrack 256 becomes "100", then 256. Negative ints round-trip as
            // well because the long is cast back to int.
            apidPref.setSummary(String.valueOf((int) Long.parseLong(String.format("%X", curTrack), 16)));

            // Video PID
            Preference vpidPref;
            vpidPref = findPreference(KEY_PLAYER_CH_VPID);
            vpidPref.setSummary(String.valueOf((int) Long.parseLong(String.format("%X", vpid), 16)));
        }

        /**
         * Handles clicks by key, then always calls the superclass so its default handling still
         * runs.
         */
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // The player toggles the recording, and the menu activity is closed right after the
            // command is sent.
            if(preference.getKey().equals(KEY_PLAYER_REC)){
                sendMessage("CMD_PLAYER_REC");
                getActivity().finish();
            } else if (preference.getKey().equals(KEY_PLAYER_LOCK)) {
                // Flips the local flag and title at once so the row matches the new state, then
                // asks the player to toggle the lock.
                if (isLock == 1) {
                    isLock = 0;
                    preference.setTitle(PlayerMenuActivity.playerMenuCtx.getString(R.string.string_app_player_menu_fragment_add_channel_to_parental_control_list));
                } else {
                    isLock = 1;
                    preference.setTitle(PlayerMenuActivity.playerMenuCtx.getString(R.string.string_app_player_menu_fragment_remove_channel_from_parental_control_list));
                }
                sendMessage("CMD_PLAYER_TOGGLE_LOCK");
            } else if (preference.getKey().equals(KEY_PLAYER_ADD_FAV)) {
                // isFav is set before the dialog opens, so it stays 1 even if no group is picked.
                isFav = 1;
                addToBouquetDialog();
            } else if (preference.getKey().equals(KEY_PLAYER_REMOVE_FAV)) {
                removeFromBouquetDialog();
            }
            return super.onPreferenceTreeClick(preference);
        }

        /**
         * Lists the favourite groups that hold this channel. The id list and name list are built
         * from the same map, so a tapped index picks the matching id, which must parse as an
         * integer. Always returns false.
         */
        public boolean removeFromBouquetDialog() {
            ChannelsAndProgramsDBHandler channelsAndProgramsDBHandler = ChannelsAndProgramsDBHandler.getInstance();
            Map<String, String> tpChFavGrpIds = new HashMap<>();
            tpChFavGrpIds = channelsAndProgramsDBHandler.getChannelUserFavGroups(s_id, tp_id);
            List<String> listOfBqId = new ArrayList<>(tpChFavGrpIds.keySet());
            List<String> listOfBqNm = new ArrayList<>(tpChFavGrpIds.values());

            final CharSequence[] charSequenceItems = listOfBqNm.toArray(new CharSequence[0]);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_group));
            builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedItemIndex) {
                    removeChannelFromBouquet(Integer.valueOf(listOfBqId.get(selectedItemIndex)), s_id, tp_id);
                    dialog.dismiss();
                }
            });

            // create alert dialog
            AlertDialog alertDialog = builder.create();

            // show it
            alertDialog.show();
            return false;
        }

        /**
         * Offers four fixed favourite groups followed by every name returned by getAllFavGroup.
         * Always returns false.
         */
        public boolean addToBouquetDialog() {
            List<String> tpChFavGrpIds = new ArrayList<>();
            tpChFavGrpIds = ChannelsAndProgramsDBHandler.getInstance().getAllFavGroup();

            List<String> listOfBqNm = new ArrayList<>();
            listOfBqNm.add("Favorite 1");
            listOfBqNm.add("Favorite 2");
            listOfBqNm.add("Favorite 3");
            listOfBqNm.add("Favorite 4");

            listOfBqNm.addAll(tpChFavGrpIds);
            final CharSequence[] charSequenceItems = listOfBqNm.toArray(new CharSequence[0]);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.string_app_fav_channel_fragment_fav_channels_choose_group));
            builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedItemIndex) {
                    String bqName = "";
                    int bqId = 0;
                    // Indices 0-3 map to the fixed ids 901-904. A later index takes its label as
                    // the name and 901 + index as the id, so index 4 gets 905 and index 6 gets
                    // 907. The id is also passed as the channel order argument.
                    switch (selectedItemIndex) {
                        case 0:
                            bqName = "FAVORITE 1";
                            bqId = 901;
                            break;
                        case 1:
                            bqName = "FAVORITE 2";
                            bqId = 902;
                            break;
                        case 2:
                            bqName = "FAVORITE 3";
                            bqId = 903;
                            break;
                        case 3:
                            bqName = "FAVORITE 4";
                            bqId = 904;
                            break;
                        default:
                            bqName = String.valueOf(charSequenceItems[selectedItemIndex]);
                            bqId = 901 + selectedItemIndex;
                            break;
                    }

                    addChannelToBouquet(bqId, bqName, s_id, bqId, tp_id);
                    dialog.dismiss();
                }
            });

            // create alert dialog
            AlertDialog alertDialog = builder.create();

            // show it
            alertDialog.show();
            return false;
        }

        // FavouriteChannels
        public void removeChannelFromBouquet(int bqId, int sid, int tpId) {
            // On success the player is told and the menu activity closes. On failure only a toast
            // is shown and the menu stays open.
            boolean removed = ChannelsAndProgramsDBHandler.getInstance().removeChannelFromUserBouquetList(sid, bqId, tpId);
            if (removed) {
                Toast.makeText(getActivity(), getString(R.string.string_app_fav_channel_fragment_fav_channels_remove_from_group), Toast.LENGTH_SHORT).show();
                sendMessage("CMD_PLAYER_REMOVE_FAV");
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), getString(R.string.string_app_fav_channel_fragment_fav_channels_cannot_remove), Toast.LENGTH_SHORT).show();
            }
        }

        public void  addChannelToBouquet(int bqId, String bqName, int sid, int chOrder, int tpId) {
            // Same success and failure handling as removal, with CMD_PLAYER_ADD_FAV as the
            // command.
            boolean inserted = ChannelsAndProgramsDBHandler.getInstance().addChannelToUserBouquetList(bqId, bqName, sid, chOrder, tpId);
            if (inserted) {
                Toast.makeText(getActivity(), getString(R.string.string_app_fav_channel_fragment_fav_channels_add_to_group), Toast.LENGTH_SHORT).show();
                sendMessage("CMD_PLAYER_ADD_FAV");
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), getString(R.string.string_app_fav_channel_fragment_fav_channels_cannot_add), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAttach(Context context) {
            // Pushing here and popping in onDetach keep the shared stack in step with the attached
            // pages, letting the outer fragment's findPreference reach the current one.
            fragments.push(this);
            super.onAttach(context);
        }

        @Override
        public void onDetach() {
            fragments.pop();
            super.onDetach();
        }

        /**
         * All three overloads build an intent with action CMD_VIDEO_PLAYER_MENU and a CMD extra. A
         * receiver for that action must read CMD and, where sent, the int PARA1 and boolean PARA2.
         */
        private void sendMessage(String cmd) {
            Intent intentCommand = new Intent("CMD_VIDEO_PLAYER_MENU");
            intentCommand.putExtra("CMD", cmd);
            Utils.sendLocalAppBroadCast(intentCommand);
        }

        private void sendMessage(String cmd, int para1) {
            Intent intentCommand = new Intent("CMD_VIDEO_PLAYER_MENU");
            intentCommand.putExtra("CMD", cmd);
            intentCommand.putExtra("PARA1", para1);
            Utils.sendLocalAppBroadCast(intentCommand);
        }

        private void sendMessage(String cmd, int para1, boolean para2) {
            Intent intentCommand = new Intent("CMD_VIDEO_PLAYER_MENU");
            intentCommand.putExtra("CMD", cmd);
            intentCommand.putExtra("PARA1", para1);
            intentCommand.putExtra("PARA2", para2);
            Utils.sendLocalAppBroadCast(intentCommand);
        }
    }

    /**
     * Copies the launch arguments into the shared static fields read by PrefFragment. When
     * arguments exist, VLC_CURRENT_CHANNEL must hold a channel card, because its getters are
     * called without a null check. Missing int arguments read as 0 and missing maps as null. With
     * no arguments the previous static values are kept, and the return value is always 0.
     */
    public int getOption() {
        Bundle mArgument;
        mArgument = getArguments();
        if (mArgument != null) {
            currentChannelCard = mArgument.getParcelable("VLC_CURRENT_CHANNEL");
            curSubtitle = mArgument.getInt("curSubtitle");
            mSubListMap = (HashMap)mArgument.getSerializable("subList");
            curTrack = mArgument.getInt("curTrack");
            mAudioTracksListMap = (HashMap)mArgument.getSerializable("trackList");
            isFav = currentChannelCard.getIsFav();
            isLock = currentChannelCard.getIsParental();
            freq = currentChannelCard.getFreq();
            s_id = currentChannelCard.getsId();
            tp_id = currentChannelCard.getTpId();
            vpid = mArgument.getInt("vPid");
            sym = currentChannelCard.getSym();
            qam = currentChannelCard.getQam();
            bw = currentChannelCard.getBw();
            ipPort = currentChannelCard.getIpPort();
            ipAddr = currentChannelCard.getIp();
            pol = currentChannelCard.getPol();
            outputChannel = mArgument.getInt("outputChannel");
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPreferenceStartInitialScreen() {

        Log( "onPreferenceStartInitialScreen");
        // getOption must run before the first page is built, since onCreatePreferences reads the
        // fields it sets.
        getOption();
        startPreferenceFragment(buildPreferenceFragment(R.xml.player_prefs, null));
    }


    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        Log( "onPreferenceStartFragment");
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        Log( "onPreferenceStartScreen");
        // Opens the tapped sub-screen as a new PrefFragment rooted at its key. The static fields
        // are reused as they are, not reloaded.
        startPreferenceFragment(buildPreferenceFragment(R.xml.player_prefs, pref.getKey()));
        return true;
    }

    @Override
    public Preference findPreference(CharSequence key) {
        // Answers lookups from the top of the shared stack, which is the most recently attached
        // page.
        return ((PreferenceFragment) fragments.peek()).findPreference(key);
    }

    /**
     * These arguments are read back in onCreatePreferences: preferenceResource names the XML, and
     * root is null for the top page.
     */
    private PreferenceFragment buildPreferenceFragment(int preferenceResId, String root) {
        Log( "buildPreferenceFragment");
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResId);
        args.putString("root", root);
        fragment.setArguments(args);
        return fragment;
    }

    private static void Log(String message) {
        // DEBUG is a false constant, so nothing is logged unless it is changed.
        if (DEBUG) {
            android.util.Log.d(TAG,message);
        }
    }
}
