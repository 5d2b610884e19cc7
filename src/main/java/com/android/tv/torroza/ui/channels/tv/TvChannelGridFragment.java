/*
 * Shows the TV channel list as a focusable leanback grid and starts playback of a chosen channel.
 * On each resume a ChannelListUpdater is created and asked for channels. Its callbacks in
 * onChannelListUpdateFinish either offer a channel scan when the list is empty or go on to the
 * bouquet list. Once bouquets report back, the grid is filled from
 * ChannelsAndBouquetsDBOperations.tvChannels on one background thread and handed to the main
 * thread. Key listeners keep D-pad focus inside the grid and pass left-edge and back presses to
 * the navigation menu callback, while clicks open the player unless ads need a network that is not
 * there.
 */
package com.android.tv.torroza.ui.channels.tv;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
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

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TvChannelGridFragment extends GridFragment implements ChannelListUpdaterInterface {
    private static final String TAG = TvChannelGridFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Writes only when both the local DEBUG flag and the build's DEBUG flag are true; with DEBUG
     * false, every call here is silent.
     */
    private void Log(String text) {
       if(DEBUG&&BuildConfig.DEBUG) Log.d(TAG, text);
    }

    private NavigationMenuCallback navigationMenuCallback;
    /**
     * Backs the grid; its items are replaced wholesale in getChannelListAsync, and its indexes are
     * what the key handling uses to find grid edges.
     */
    private ArrayObjectAdapter mAdapter;
    private final int ZOOM_FACTOR = 1;
    /**
     * Used both to lay out the grid and for the row and column edge tests in the key listener, so
     * both stay in step only because they read this same field.
     */
    private  int mNumberOfColumns;
    private  ChannelRow cardRow;
    /**
     * A single thread, so overlapping list loads run one after another instead of racing on
     * cardRow.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper despite its name: it is how background results and dialogs get back
     * onto the UI thread.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());
    private final AppSettings mAppSettings;
    private AlertDialog mAlertDialog;
    DongleSessionInfo mDongleSessionInfo;
    private  ChannelListUpdater mChannelListUpdater;

    /**
     * Settings are built from the application instance rather than the fragment's context, so they
     * are usable before the fragment is attached; the column count is fixed here before onCreate
     * reads it.
     */
    public TvChannelGridFragment(){
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        mDongleSessionInfo = DongleSessionInfo.getInstance();
        mNumberOfColumns=6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log("onCreate");
        super.onCreate(savedInstanceState);
        initAdapters();
        initListeners();
    }

    private void initAdapters() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        gridPresenter.setNumberOfColumns(mNumberOfColumns);
        setGridPresenter(gridPresenter);
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(mAdapter);
    }


    /**
     * Resets the remembered bouquet to id 0 named "TV" before launching, then opens the player
     * with the chosen card as an extra; CLEAR_TOP with SINGLE_TOP reuses a player already on top
     * of the stack instead of stacking a new one.
     */
    private void sendSwitchChannelBroadcast(ChannelCard currentChannel){
        AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        mAppSettings.setLastBouquetId(0);
        mAppSettings.setLastBouquetName("TV");

        Intent intent = new Intent(getActivity(), VlcVideoPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("VLC_CURRENT_CHANNEL",currentChannel);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        Log("onResume");
        super.onResume();
        // A fresh updater each time the fragment resumes, so the channel list is reloaded whenever
        // the screen comes back to the foreground.
        mChannelListUpdater = new ChannelListUpdater(this);
        mChannelListUpdater.getChannelList();
    }

    @Override
    public void onDestroy() {
        // After shutdown, getChannelListAsync returns at once instead of submitting new work.
        bgExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Built on DongleCheckActivity.dongleCtx rather than the fragment's activity. "Yes" opens the
     * channel scan screen; "No" closes the dialog and reopens the navigation menu, which needs
     * navigationMenuCallback to be set already.
     */
    private void displayOpenScanMenu(){
        AlertDialog.Builder alert = new AlertDialog.Builder(DongleCheckActivity.dongleCtx);
        alert.setTitle(R.string.string_app_channel_grid_fragment_channel_list_is_empty);
        alert.setMessage(R.string.string_app_channel_grid_fragment_channel_scan);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent in = new Intent(getActivity(), ChannelSearchActivity.class);
                startActivity(in);
            }
        });
        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                navigationMenuCallback.navMenuToggle(true);
            }
        });
        AlertDialog mAlertDialog = alert.show();
        // Focus goes to "No" so that a stray OK press does not start a scan.
        Button nbutton = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.requestFocus();
    }

    /**
     * Not cancelable, so the back key cannot dismiss it; the user must pick network settings or
     * exit, and both choices dismiss through the mAlertDialog field assigned below.
     */
    private void displayPopupNoInternet() {
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(DongleCheckActivity.dongleCtx);
        mAlertDialogBuilder.setTitle(R.string.string_app_dongle_warning);
        mAlertDialogBuilder.setMessage(R.string.string_app_dongle_check_activity__please_check_you_internet_connection);
        mAlertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        mAlertDialogBuilder.setPositiveButton(R.string.open_network_settings, (dialog, which) -> {
            mAlertDialog.dismiss();
            try {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Some TV devices have no Wi-Fi settings screen; the catch turns that case into a
                // short toast instead of a crash.
                startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(TiViConConnectApp.getTiViConConnectApp_instance(),R.string.string_app_menu_settings_fragment_that_option_is_not_support,Toast.LENGTH_SHORT).show();
            }
        });
        mAlertDialogBuilder.setNegativeButton(R.string.exit, (dialog, which) -> {
            Toast.makeText(DongleCheckActivity.dongleCtx,R.string.string_app_dongle_check_activity_exiting,Toast.LENGTH_LONG).show();
            mAlertDialog.dismiss();
        });

        mAlertDialogBuilder.setCancelable(false);
        mAlertDialog = mAlertDialogBuilder.create();
        mAlertDialog.show();
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }

    /**
     * Must be called before the user can press left, back or "No" in the scan dialog, since those
     * paths call the callback with no null check.
     */
    public final void setNavigationMenuCallback(NavigationMenuCallback callback) {
        this.navigationMenuCallback = callback;
    }

    private void initListeners() {
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(
                    Presenter.ViewHolder viewHolder,
                    Object item,
                    RowPresenter.ViewHolder rowViewHolder,
                    Row row) {
                // Looked up once per selection and captured by the key listener below, so the edge
                // tests use the index of the card that was selected when the listener was
                // attached.
                int indexOfItem = mAdapter.indexOf(item);
                int temp = mAdapter.size() - 1;
                Log(" indexOfItem " + indexOfItem );
                if (viewHolder != null) {
                    viewHolder.view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_DPAD_UP:
                                        // A top-row card has an index below the column count; with
                                        // 6 columns, index 4 consumes the UP press so focus cannot
                                        // leave the grid upward, while index 6 lets it move to the
                                        // row above.
                                        if (indexOfItem < mNumberOfColumns) return true;
                                        break;
                                    case KeyEvent.KEYCODE_DPAD_LEFT:
                                        // Index 12 with 6 columns gives 0, so it is a leftmost
                                        // card; the menu is opened and false is returned so the
                                        // key still gets its normal handling.
                                        if( indexOfItem%mNumberOfColumns == 0) {
                                            navigationMenuCallback.navMenuToggle(true);
                                            return false;
                                        }
                                        break;
                                    // Back opens the navigation menu and then falls through to
                                    // return false, so it is not consumed here.
                                    case KeyEvent.KEYCODE_BACK:
                                            navigationMenuCallback.navMenuToggle(true);
                                    break;
                                }
                            }
                                return false;
                        }
                    });
                }
            }
        });
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(
                    Presenter.ViewHolder itemViewHolder,
                    Object item,
                    RowPresenter.ViewHolder rowViewHolder,
                    Row row
            ) {
                ChannelCard currentChannel = (ChannelCard) item;
                // Playback goes ahead at once unless the session has adverts enabled and the
                // settings also ask for ads. Only then is the network checked, and when it is
                // offline, a sample debug build plays anyway while other builds show the
                // no-internet dialog.
                if (mDongleSessionInfo.isAdvertEnabled()) {
                    if (mAppSettings.isShowAds()) {
                        if (NetworkUtils.isNetworkOnline()) {
                            sendSwitchChannelBroadcast(currentChannel);
                        }else {
                            if(BuildConfig.DEBUG_SAMPLE_BUILD){
                                sendSwitchChannelBroadcast(currentChannel);
                            }else {
                                displayPopupNoInternet();
                            }
                        }
                    } else {
                        sendSwitchChannelBroadcast(currentChannel);
                    }
                } else {
                    sendSwitchChannelBroadcast(currentChannel);
                }
            }
        });
    }

    @Override
    public void onChannelListUpdateFinish(String event,boolean success) {
        // Runs the updater's steps in order: an empty channel list posts the scan dialog to the
        // main thread, a ready channel list asks for bouquets, and either bouquet result, empty or
        // ready, fills the grid.
        if(event.equals(ChannelListUpdater.CH_LIST_UPDATE_EMPTY)){
            bgHandler.post(this::displayOpenScanMenu);
        }else if(event.equals(ChannelListUpdater.CH_LIST_UPDATE_READY)){
            mChannelListUpdater.getBouquetList();
        }
        else if(event.equals(ChannelListUpdater.BQ_LIST_UPDATE_EMPTY)){
            getChannelListAsync();
        }else if(event.equals(ChannelListUpdater.BQ_LIST_UPDATE_READY)){
            getChannelListAsync();
        }
    }

    public void getChannelListAsync(){
        Log("===== getChannelListAsync");
        // Guards against work submitted after onDestroy has shut the executor down.
        if (bgExecutor.isShutdown()) return;
        bgExecutor.execute(()->{
            Log("getChannelListAsync.execute");
            cardRow =new ChannelRow();
            // The card list comes from the shared static tvChannels list, so it reflects whatever
            // the updater last stored there.
            cardRow.setmCards(ChannelsAndBouquetsDBOperations.tvChannels);
            bgHandler.post(()-> {
                Log("getChannelListAsync.post");
                // Adapter changes must happen on the main thread, so the result is posted back.
                // With no diff callback, setItems replaces every item, and then focus and the
                // ready notice follow.
                mAdapter.setItems(cardRow.getCards(), null);
                requestFocus();
                notifyDataReady();
            });
        });
    }

    /**
     * Linear scan that returns the first card whose current channel number equals the target, or
     * -1. For cards numbered "1", "2", "5" and target "5", it returns 2.
     */
    public int findChannelIndex(List<ChannelCard> list, String targetNumber) {
        for (int i = 0; i < list.size(); i++) {
            ChannelCard card = list.get(i);
            if (TunerUtils.getCurrentChannelNumber(card).equals(targetNumber)) {
                return i;
            }
        }
        return -1; // Channel with the given number is not found
    }

    public void updateChannelNumber(String channelNumber){
        // Searches the same static list that fills the grid, so the index lines up with adapter
        // positions as long as the grid was filled from that list.
        int currentSelectedChannelIndex = findChannelIndex(ChannelsAndBouquetsDBOperations.tvChannels,channelNumber);
        setSelectedPosition(currentSelectedChannelIndex);
        requestFocus();
        notifyDataReady();
    }
}
