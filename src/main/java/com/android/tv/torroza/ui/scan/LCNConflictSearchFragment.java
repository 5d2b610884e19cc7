/*
 * Walks the user through duplicate channel numbers (LCNs), one conflicting number per guided step.
 * For the first conflicting LCN it lists every channel sharing it as a checkbox. A click keeps the
 * chosen channel on that LCN and moves each other channel to the next free LCN on the dongle. The
 * next step is another instance of this fragment while conflicts remain. Once none remain, a
 * background task reloads the channel and bouquet lists from the dongle into the database and
 * closes the activity.
 */
package com.android.tv.torroza.ui.scan;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.XMLParsers;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.util.ArrayList;
import java.util.List;

public class LCNConflictSearchFragment extends GuidedStepSupportFragment {
    private static final String TAG = LCNConflictSearchFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final int ACTION_ID_LCN_NUM = 1;
    /**
     * Conflicting LCNs still to resolve; element 0 is the one this step shows.
     */
    private final XMLParsers mXmlParsers = XMLParsers.getInstance();
    private final ChannelListManager mChannelListManager = ChannelListManager.getInstance();
    private ArrayList<Integer> lcnConflictNumber;
    /**
     * Free LCNs handed out from the front to channels that lose a conflict.
     */
    private ArrayList<Integer> lcnFreeNumber;
    /**
     * Channels not picked on the last click; cleared at the start of each click.
     */
    private final ArrayList<ChannelCard> notChoosenChannel = new ArrayList<>();
    private TorrozaDongleInit dongleObject;
    private int largestLCNNumber = -1;
    /**
     * The channel kept on the conflicting LCN after a click.
     */
    private ChannelCard mChannel = new ChannelCard();
    private AlertDialog mAlertDialog;


    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.string_app_channel_lcnconflict_fragment_title);
        String desc = getString(R.string.string_app_channel_lcnconflict_fragment_desc);
        Drawable icon = ResourcesCompat.getDrawable(getActivity().getResources(),
                R.drawable.ic_settings_antenna, getActivity().getTheme());
        return new GuidanceStylist.Guidance(title, desc, null, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // With no conflicts the wizard closes at once and no actions are added.
        lcnConflictNumber = mChannelListManager.getLcnConflictNumberMap();
        if(lcnConflictNumber.size() == 0){
            finishGuidedStepSupportFragments();
        }
        else{
            lcnFreeNumber = mChannelListManager.getLcnFreeNumberMap();
            Log("lcnConflictNumber = " + lcnConflictNumber.toString());
            Log("lcnFreeNumber = " + lcnFreeNumber.toString());

            dongleObject = TorrozaDongleInit.getInstance(TiViConConnectApp.getTiViConConnectApp_instance());

            //Set LCN number
            GuidedAction guidedAction = new GuidedAction.Builder()
                    .title("LCN : " + String.valueOf(lcnConflictNumber.get(0)))
                    .description("")
                    .multilineDescription(true)
                    .id(ACTION_ID_LCN_NUM)
                    .infoOnly(true)
                    .enabled(false)
                    .build();
            actions.add(guidedAction);

            //Set Channel Name List
            List<ChannelCard> channelCardArrayList;
            channelCardArrayList = mChannelListManager.getChannelsByLcnNumber(lcnConflictNumber.get(0));
            for (ChannelCard selectedChannel : channelCardArrayList) {
                // Action id is the channel's program index, which the click handler uses to look
                // the channel up again. The "00" is appended as text, so a frequency of 4740 is
                // shown as "474000 KHz".
                addCheckedAction(actions, getActivity(), selectedChannel.getChName() +" (" +selectedChannel.getFreq() +"00 KHz)", null, false, selectedChannel.getProgIdx());
            }
        }
    }

    private static void addCheckedAction(
            List<GuidedAction> actions, Context context, String title, String desc, boolean checked, int id) {
        GuidedAction action = new GuidedAction.Builder(context)
                .title(title)
                .id(id)
                .description(desc)
                .checkSetId(id)
                .build();
        action.setChecked(checked);
        actions.add(action);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //It gets called each time a user clicks within the fragment.
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Every action except the LCN header is treated as a channel. The clicked one is checked
        // and kept, and all the others are unchecked and queued to move.
        int id = (int) action.getId();
        Log("onGuidedActionClicked: default");
        notChoosenChannel.clear();
        for (GuidedAction each : getActions()) {
            if (each.getId() == id) {
                updateCheckbox(id, true);
                mChannel = mChannelListManager.getChannelByProgIdx(id);
            } else if (each.getId() != ACTION_ID_LCN_NUM) {
                updateCheckbox((int) each.getId(), false);
                notChoosenChannel.add(mChannelListManager.getChannelByProgIdx((int) each.getId()));
            }
        }

        // The conflict being handled is the kept channel's LCN, so removing it advances to the next
        // one.
        lcnConflictNumber.remove(Integer.valueOf(mChannel.getLcn()));

        // Free numbers are consumed in order. With free [100, 101] and two unchosen channels, the
        // first moves to 100 and the second to 101, leaving the list empty. lcnFreeNumber must
        // hold at least as many entries as there are channels to move, or get(0) throws
        // IndexOutOfBoundsException.
        for (ChannelCard channel : notChoosenChannel) {
            largestLCNNumber = lcnFreeNumber.get(0);
            lcnFreeNumber.remove(0);
            dongleObject.setLCNNumber(channel.getProgIdx(), largestLCNNumber);
            Log("Moving Channel = " + channel.getChName() + " with ProgIdx = " + channel.getProgIdx() + " to LCN = " + largestLCNNumber);
        }

        Log("Keep Channel Name = " + mChannel.getChName() + " with ProgIdx = " + mChannel.getProgIdx() + " on LCN = " + mChannel.getLcn());
        // The kept channel is written back with its current LCN, after the others have been moved
        // off it.
        dongleObject.setLCNNumber(mChannel.getProgIdx(), mChannel.getLcn());

        // While conflicts remain, a fresh step is pushed, and its onCreateActions reads the
        // conflict list again. After the last conflict the database refresh runs instead.
        if(!lcnConflictNumber.isEmpty()){
            LCNConflictSearchFragment lcnConflictSearchFragment = new LCNConflictSearchFragment();
            GuidedStepSupportFragment.add(getFragmentManager(), lcnConflictSearchFragment);
        }else{
            new UpdateChannelDataBaseAsyncTask().execute();
        }
    }

    /**
     * Changing the checked flag alone does not redraw the row; notifyActionChanged refreshes the
     * item at that position.
     */
    private void updateCheckbox(int id, boolean checked) {
        findActionById(id).setChecked(checked);
        notifyActionChanged(findActionPositionById(id));
    }

    public class UpdateChannelDataBaseAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the blocking dialog is already up
            // while the work runs.
            displaySaveChannelListDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Waits 3 seconds before reading the list back from the dongle. An interrupt only
                // cuts the wait short.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String dvbChListXML = dongleObject.getDVBChListXmlString();
            // Exits without touching the database when the channel XML is invalid or exactly 19
            // characters long. The bouquet and channel tables are then left as they were.
            if (!mXmlParsers.checkXmlValid(dvbChListXML) || dvbChListXML.length() == 19) {
                return true;
            }

            // The old bouquets are cleared before the new ones are read. They are added back only
            // when the bouquet XML is valid and at least 33 characters long, so otherwise the
            // table stays empty.
            mChannelListManager.removeBouquetsList();

            String bouquetsListXML = dongleObject.getBouquetListXmlString();
            if (mXmlParsers.checkXmlValid(bouquetsListXML) && bouquetsListXML.length() >= 33) {
                mChannelListManager.addBouquetToDb(bouquetsListXML);
            }

            // The XML is parsed before the old channel table is removed and then refilled from
            // that parsed list.
            ArrayList<ChannelCard> channelList = mChannelListManager.getChannelListFromXml(dvbChListXML);
            mChannelListManager.removeChannelList();
            mChannelListManager.addChannelListToDatabase(channelList);

            final AppSettings settings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
            // Records the dongle's channel-list version next to the new data, then runs the shared
            // channel database pass.
            settings.setChannelListVersion(dongleObject.getDVBChListVersionInt());
            ChannelsAndBouquetsDBOperations.getInstance().makeChannelsDbOperations();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            hideSaveChannelListDialog();
            getActivity().finishAfterTransition();
        }
    }

    private void displaySaveChannelListDialog() {
        Log("displaySaveChannelListDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.string_app_channel_lcnconflict_fragment_help_please_wait);
        builder.setMessage(R.string.string_app_channel_lcnconflict_fragment_help_saving_ch_list);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Not cancelable, so the user cannot dismiss it while the database is being rebuilt.
        builder.setCancelable(false);

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void hideSaveChannelListDialog() {
        Log("hideSaveChannelListDialog");
        try {
            // Clearing the field after dismiss makes a second call a no-op. An
            // IllegalArgumentException from dismiss, which can happen when the dialog's window is
            // no longer attached, is ignored.
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        } catch (IllegalArgumentException ignored) {
        }
    }



    private void Log(String message) {
        // DEBUG is a compile-time false, so these messages are never logged.
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }
}
