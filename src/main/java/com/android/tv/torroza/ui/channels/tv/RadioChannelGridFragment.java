/*
 * Shows the radio channels as a six-column leanback grid and starts the player for the channel
 * that is clicked. Each resume creates a new ChannelListUpdater and asks it for the channel list.
 * Its status callback offers a channel scan when the list is empty, or asks for the bouquet list
 * when channels are ready. Either bouquet status then loads the static radio list on a single
 * background thread and posts it to the main looper to fill the adapter. Key listeners installed
 * on selection call the navigation menu callback, and clicks pass an advert and network check
 * before playback starts.
 */
package com.android.tv.torroza.ui.channels.tv;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.model.ChannelRow;
import com.android.tv.torroza.ui.fragments.GridFragment;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.ui.presenters.CardPresenterSelector;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.TunerUtils;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListUpdater;
import com.android.tv.torroza.utils.ChannelListUpdaterInterface;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RadioChannelGridFragment extends GridFragment implements ChannelListUpdaterInterface {
    private final static String TAG = RadioChannelGridFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Passed to VerticalGridPresenter as its focus zoom factor.
     */
    private final int ZOOM_FACTOR = 1;
    /**
     * A single thread, so list loads run one at a time in request order; it is shut down in
     * onDestroy, and getChannelListAsync checks for that before queuing more work.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so everything posted here (adapter updates, dialogs) runs on the
     * UI thread even though the loading work runs on bgExecutor.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());
    private final AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
    DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

    private NavigationMenuCallback navigationMenuCallback;

    private ArrayObjectAdapter mAdapter;
    /**
     * Used both for the presenter's column count and for the edge arithmetic in the key listener,
     * so the two stay consistent only because they share this field.
     */
    private int mNumberOfColumns = 6;
    private ChannelRow cardRow;
    /**
     * Reassigned to the shared static radio list by reference in getChannelListAsync; the initial
     * empty list is only a placeholder until then.
     */
    private ArrayList<ChannelCard> list_channels = new ArrayList<>();

    private ChannelListUpdater mChannelListUpdater;

    private AlertDialog mAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log("onCreate");
        super.onCreate(savedInstanceState);
        // Adapters are created before listeners because the selection listener reads mAdapter.
        initAdapters();
        initListeners();
    }

    private void initAdapters() {
        final VerticalGridPresenter presenter = new VerticalGridPresenter(
            ZOOM_FACTOR);
        presenter.setNumberOfColumns(mNumberOfColumns);
        setGridPresenter(presenter);

        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(mAdapter);
    }

    /**
     * Records the radio list as the last bouquet (id 0, name "RADIO") and then launches
     * VlcVideoPlayerActivity directly with the card as an extra. CLEAR_TOP with SINGLE_TOP reuses
     * a player already in the task: the activities above it are cleared, and it gets the intent
     * through onNewIntent instead of being recreated.
     */
    private void sendSwitchChannelBroadcast(ChannelCard card){
        Intent intent;

        AppSettings appSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        appSettings.setLastBouquetId(0);
        appSettings.setLastBouquetName("RADIO");

        intent = new Intent(getActivity(), VlcVideoPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("VLC_CURRENT_CHANNEL", card);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        Log("onResume");
        super.onResume();
        // A fresh updater on every resume means the grid is reloaded each time the fragment
        // returns to the foreground; its results arrive in onChannelListUpdateFinish.
        mChannelListUpdater = new ChannelListUpdater(this);
        mChannelListUpdater.getChannelList();
    }

    @Override
    public void onDestroy() {
        // After shutdown, tasks already queued still finish, but execute would throw
        // RejectedExecutionException, which is why getChannelListAsync checks isShutdown first.
        bgExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Built on DongleCheckActivity.dongleCtx rather than this fragment's activity. Yes opens
     * ChannelSearchActivity. No dismisses the dialog and calls navMenuToggle(true).
     */
    private void displayOpenScanMenu() {

        AlertDialog.Builder builder = new AlertDialog.Builder(DongleCheckActivity.dongleCtx);
        builder.setTitle(R.string.string_app_channel_grid_fragment_radio_channel_list_is_empty);
        builder.setMessage(R.string.string_app_channel_grid_fragment_channel_scan);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), ChannelSearchActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                navigationMenuCallback.navMenuToggle(true);
            }
        });

        // show() creates the dialog, and the dialog's buttons only exist after that, so the focus
        // request has to follow it.
        AlertDialog mDialog = builder.show();

        //Set Cancel button in focus
        Button btn = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn.requestFocus();
    }

    /**
     * Kept in mAlertDialog so that both button lambdas can dismiss it. Open network settings tries
     * the Wi-Fi settings screen and shows a toast if no activity handles that intent. Exit shows
     * an exiting toast and dismisses the dialog.
     */
    private void displayPopupNoInternet() {

        AlertDialog.Builder builder = new AlertDialog.Builder(DongleCheckActivity.dongleCtx);
        builder.setTitle(R.string.string_app_dongle_warning);
        builder.setMessage(R.string.string_app_dongle_check_activity__please_check_you_internet_connection);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(R.string.open_network_settings, (dialog, which) -> {

            mAlertDialog.dismiss();
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(TiViConConnectApp.getTiViConConnectApp_instance(), R.string.string_app_menu_settings_fragment_that_option_is_not_support, Toast.LENGTH_SHORT).show();
            }

        });

        builder.setNegativeButton(R.string.exit, (dialog, which) -> {


            Toast.makeText(DongleCheckActivity.dongleCtx, R.string.string_app_dongle_check_activity_exiting, Toast.LENGTH_LONG).show();
            mAlertDialog.dismiss();
        });

        // Back and outside touches do not close this dialog, so only one of its two buttons does.
        builder.setCancelable(false);

        mAlertDialog = builder.create();

        mAlertDialog.show();

        // Unlike the scan dialog, which focuses No, this dialog starts with focus on the settings
        // button.
        Button btn = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.requestFocus();

    }

    //NAVIGATION MENU callback
    public final void setNavigationMenuCallback(NavigationMenuCallback navigationMenuCallback) {
        // Used by the Back and Left key handling and by the scan dialog's No button.
        this.navigationMenuCallback = navigationMenuCallback;
    }

    private void initListeners() {
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {

                // Computed when the card is selected and captured by the key listener below, so
                // each card's listener knows that card's grid position.
                int indexOfItem = mAdapter.indexOf(item);
                int temp = mAdapter.size() - 1;

                Log(" indexOfItem " + indexOfItem);

                if (itemViewHolder != null) {

                    // Installed again on every selection, replacing any earlier listener on that
                    // card's view.
                    itemViewHolder.view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    // Calls the menu callback, then falls through to return false,
                                    // so Back is not consumed here.
                                    case KeyEvent.KEYCODE_BACK:
                                        navigationMenuCallback.navMenuToggle(true);
                                        break;
                                    case KeyEvent.KEYCODE_DPAD_LEFT:
                                        // With 6 columns, indices 0, 6, 12 and so on sit in the
                                        // left column; Left there calls the menu callback and
                                        // returns false, so the event is left unconsumed.
                                        if (indexOfItem % mNumberOfColumns == 0) {
                                            navigationMenuCallback.navMenuToggle(true);
                                            return false;
                                        }
                                        break;
                                    case KeyEvent.KEYCODE_DPAD_UP:
                                        // Indices 0 to 5 form the top row; returning true consumes
                                        // Up so focus stays on the card.
                                        if (indexOfItem < mNumberOfColumns) {
                                            return true;
                                        }
                                        break;
                                    default:
                                        return false;
                                }
                            }

                            return false;
                        }
                    });
                }
            }
        });

        // Playback starts on every path but one: adverts enabled, show-ads on, network offline and
        // not a debug sample build, which shows the no-internet popup instead.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            ChannelCard card = (ChannelCard) item;

            //1st check advert enabled
            if (mDongleSessionInfo.isAdvertEnabled()) { //Advert Enabled

                //2nd check Showing AD is enabled
                if (mAppSettings.isShowAds()) {

                    //3rd check network is online
                    if (NetworkUtils.isNetworkOnline()) {


                        sendSwitchChannelBroadcast(card);
                    } else {

                        // A build-time flag; sample builds skip the offline popup and play anyway.
                        if (BuildConfig.DEBUG_SAMPLE_BUILD) {

                            sendSwitchChannelBroadcast(card);
                        } else {
                            displayPopupNoInternet();
                        }
                    }
                } else {

                    sendSwitchChannelBroadcast(card);
                }

            } else { //Advert Not Enabled
                sendSwitchChannelBroadcast(card);
            }
        });
    }

    /**
     * Finds the channel's index in the static radio list and moves the selection there; when no
     * channel matches, -1 is passed on unchanged.
     */
    public void updateChannelNumber(String channelNumber) {
        int index = findChannelIndex(ChannelsAndBouquetsDBOperations.radioChannels, channelNumber);
        setSelectedPosition(index);
        requestFocus();
        notifyDataReady();
    }

    /**
     * A linear scan that returns the first card whose tuner channel number equals the given
     * string, or -1; the index refers to the same static list that getChannelListAsync hands to
     * the grid.
     */
    public int findChannelIndex(List<ChannelCard> list, String channelNumber) {
        for (int i = 0; i < list.size(); i++) {
            String channelNumberFromList = TunerUtils.getCurrentChannelNumber(list.get(i));
            if (channelNumberFromList.equals(channelNumber)) {
                return i;
            }
        }
        return -1;  // Return -1 if element not found
    }

    /**
     * Builds the ChannelRow off the main thread and then posts the adapter update, focus request
     * and notifyDataReady to the main looper.
     */
    public void getChannelListAsync() {
        Log("===== getChannelListAsync");
        if (bgExecutor.isShutdown()) return;
        bgExecutor.execute(() -> {
            Log("getChannelListAsync.execute");
            list_channels = ChannelsAndBouquetsDBOperations.radioChannels;
            cardRow = new ChannelRow();
            cardRow.setmCards(list_channels);
            bgHandler.post(() -> {
                Log("getChannelListAsync.post");
                // Passing a null DiffCallback replaces every item and reports a full data change
                // rather than item-level updates.
                mAdapter.setItems(cardRow.getCards(), null);

                requestFocus();
                notifyDataReady();
            });
        });
    }

    /**
     * Statuses are chained: an empty channel list posts the scan dialog; a ready channel list
     * requests bouquets; either bouquet status loads the grid. Any other status is ignored.
     */
    @Override
    public void onChannelListUpdateFinish(String status, boolean updateSucceeded) {
        if (status.equals(ChannelListUpdater.CH_LIST_UPDATE_EMPTY)) {
            // Posting makes sure the dialog is built on the main looper, whichever thread delivers
            // the status.
            bgHandler.post(this::displayOpenScanMenu);
        } else if (status.equals(ChannelListUpdater.CH_LIST_UPDATE_READY)) {
            // The grid is not filled at this step; it loads only once the bouquet status arrives.
            mChannelListUpdater.getBouquetList();
        } else if (status.equals(ChannelListUpdater.BQ_LIST_UPDATE_EMPTY)) {
            getChannelListAsync();
        } else if (status.equals(ChannelListUpdater.BQ_LIST_UPDATE_READY)) {
            getChannelListAsync();
        }
    }

    /**
     * DEBUG is a compile-time false, so nothing is logged, though callers still build their
     * message strings.
     */
    private void Log(String s) {
        if (DEBUG) Log.d(TAG, s);
    }
}
