/*
 * Shows the installed launchable apps as a five-column leanback grid and routes each click to the
 * app store, the live-TV player or the app's own launch intent. onCreate builds the grid presenter
 * and adapter and wires the select and click listeners. onStart then loads the app list on a
 * single background thread and posts it back to the main looper, where the adapter is refilled and
 * focus goes to the first card. Left and back keys hand control to the navigation menu through the
 * callback from setNavigationMenuCallback, which must be set before the user presses them. Live TV
 * needs a stored channel list; without one, a dialog offers a channel scan.
 */
package com.android.tv.torroza.ui.apps.tv;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.apps.helpers.AppDataManage;
import com.android.tv.torroza.ui.apps.helpers.AppRow;
import com.android.tv.torroza.ui.apps.model.AppCard;
import com.android.tv.torroza.ui.fragments.GridFragment;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.ui.presenters.CardPresenterSelector;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.wms.ApplicationMonitoring;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeApplicationsFragment extends GridFragment {

    private final static String TAG = HomeApplicationsFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Drives both the grid layout and the edge checks in the key listener: an index where index %
     * 5 == 0 is in the left column, and an index below 5 is in the top row.
     */
    private static final int mNumberOfColumns = 5;
    private ArrayObjectAdapter mAdapter;

    private Context mContext;
    private AppSettings mAppSettings;
    /**
     * Passed to VerticalGridPresenter as its focus zoom factor.
     */
    private final int ZOOM_FACTOR = 1;

    /**
     * A single thread runs overlapping loads from repeated onStart calls one after another, in
     * order; it is shut down in onDestroy.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so the posted adapter updates run on the UI thread even though the
     * list is built on bgExecutor.
     */
    private final Handler   bgHandler = new Handler(Looper.getMainLooper());

    DongleSessionInfo mDongleSessionInfo;

    public HomeApplicationsFragment() {
        // Read when a card is clicked, to decide whether opening live TV first needs a network
        // check.
        mDongleSessionInfo = DongleSessionInfo.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log("onCreate");
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

        // Presenter, adapter and listeners are set up once here; the card list itself is loaded in
        // onStart so that it is rebuilt each time the fragment starts.
        initAdapters();
        initListeners();
    }

    @Override
    public void onStart() {
        Log("onStart");
        super.onStart();
        // Reloading on each start picks up apps installed or removed while the fragment was
        // stopped.
        getApplicationListAsync();
    }

    @Override
    public void onDestroy() {
        bgExecutor.shutdown();
        super.onDestroy();
    }

    private void initAdapters() {
        VerticalGridPresenter verticalGridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        verticalGridPresenter.setNumberOfColumns(mNumberOfColumns);
        setGridPresenter(verticalGridPresenter);

        // Adapter
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(mContext);
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);

        setAdapter(mAdapter);
    }

    /**
     * Runs on the bgExecutor thread; AppDataManage supplies the launch list, and the AppRow
     * wrapper is only read back through getCards.
     */
    private AppRow createApplicationsRow() {
        /* Application */
        ArrayList<AppCard> apps = new AppDataManage(mContext).getLaunchAppList();

        AppRow appRow = new AppRow();
        appRow.setmCards(apps);
        return appRow;
    }

    private void displayOpenScanMenu(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Build the alert dialog
        builder.setTitle(R.string.string_app_channel_grid_fragment_channel_list_is_empty);
        builder.setMessage(R.string.string_app_channel_grid_fragment_channel_scan);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Set the positive button
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            /**
             * Open the channel search screen.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent appChannelScanFragmentIntent = new Intent(getActivity(), ChannelSearchActivity.class);
                startActivity(appChannelScanFragmentIntent);
            }

        });
        // Set the negative button
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel and dismiss the alert dialog
                dialog.dismiss();
            }
        });
        // show() returns the dialog, and its buttons can be looked up only once it is shown, so
        // the No button can take default focus.
        AlertDialog alert = builder.show();

        // Focus the negative button by default
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
    }

    /*
     * Callback used to open the navigation menu.
     */
    private NavigationMenuCallback navigationMenuCallback;
    public final void setNavigationMenuCallback(NavigationMenuCallback callback) {
        navigationMenuCallback = callback;
    }

    private void initListeners() {

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

                // The adapter is flat, so the index is the grid position: with 5 columns, index 10
                // is row 2, column 0.
                final int indexOfItem = mAdapter.indexOf(item);

                int lastIndex = mAdapter.size() - 1 ;

                Log(" indexOfItem " + indexOfItem);

                if(itemViewHolder != null) {
                    // The key listener is replaced on every selection, so each listener holds the
                    // index of the card it was set on.
                    itemViewHolder.view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                            switch (keyEvent.getAction()) {
                                case KeyEvent.ACTION_DOWN:

                                    switch (keyCode) {

                                        case KeyEvent.KEYCODE_DPAD_LEFT:
                                            // For example, index 5 gives 5 % 5 == 0, so the card
                                            // is in the left column; the menu opens and false
                                            // leaves the key unconsumed.
                                            if (indexOfItem % mNumberOfColumns == 0) {
                                                navigationMenuCallback.navMenuToggle(true);
                                                return false;
                                            }
                                            break;

                                        case KeyEvent.KEYCODE_BACK:
                                            // Back opens the menu, then breaks to the final return
                                            // false, so the key is not consumed.
                                            navigationMenuCallback.navMenuToggle(true);
                                            break;

                                        case KeyEvent.KEYCODE_DPAD_UP:
                                            // Indices 0 to 4 form the top row; returning true
                                            // swallows the up key there.
                                            if (indexOfItem < mNumberOfColumns) {
                                                return true;
                                            }
                                            break;
                                    }

                                    break;

                                case KeyEvent.ACTION_UP:
                                    break;
                            }
                            return false;
                        }
                    });
                }
            }
        });

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                AppCard appCard = (AppCard) item;
                // Check if this App has an installed package
                if (appCard.getDataDir().equals("NOT_INSTALLED")) {
                    try {
                        // The market URI needs a store app to handle it; without one,
                        // startActivity throws ActivityNotFoundException and a toast is shown.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appCard.getPackageName()));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getActivity(), R.string.string_app_menu_home_apps_install_fail, Toast.LENGTH_SHORT).show();
                    }
                } else if (appCard.getDataDir().equals("LIVETV")) {

                    // Ad's check
                    if (mDongleSessionInfo.isAdvertEnabled()) {

                        // The network check applies only when both the session advert flag and the
                        // local ads setting are on; in every other case the player opens directly.
                        if (mAppSettings.isShowAds()) {

                            // Check network online
                            if (NetworkUtils.isNetworkOnline())
                                clickLiveTv();
                            else
                                Toast.makeText(DongleCheckActivity.dongleCtx, "No Internet connection...", Toast.LENGTH_SHORT).show();

                        } else {
                            clickLiveTv();
                        }

                    } else {
                        clickLiveTv();
                    }

                } else {

                    // The leanback launch intent is tried first and the regular launcher intent
                    // second; usage is reported to ApplicationMonitoring only when one of them is
                    // found.
                    Intent intent = getContext().getPackageManager().getLeanbackLaunchIntentForPackage(appCard.getPackageName());
                    Intent sportLongIntent = getContext().getPackageManager().getLaunchIntentForPackage(appCard.getPackageName());
                    if (intent != null) {
                        ApplicationMonitoring.sendApplicationData(appCard);
                        getActivity().startActivity(intent);
                    } else
                    if (sportLongIntent != null) {
                        ApplicationMonitoring.sendApplicationData(appCard);
                        getActivity().startActivity(sportLongIntent);
                    } else {
                        Toast.makeText(getActivity(), R.string.string_app_menu_home_apps_run_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    private void clickLiveTv() {

        // The player opens only when the channel database holds at least one channel; otherwise
        // the scan dialog is shown.
        if (ChannelsAndProgramsDBHandler.getInstance().getChannelListCount() > 0) {

            // getActivity() returns null once the fragment is detached; the resulting
            // NullPointerException is caught and printed.
            try {
                Intent playerIntent = new Intent(getActivity(), VlcVideoPlayerActivity.class);
                // keep the player out of the activity history
                playerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The last stored channel is passed so the player starts on it.
                playerIntent.putExtra("VLC_CURRENT_CHANNEL", mAppSettings.getLastChannel());
                // Started from the host activity with request code 0, so any result goes to the
                // activity and not to this fragment.
                getActivity().startActivityForResult(playerIntent, 0);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }

        } else {
            displayOpenScanMenu();
        }
    }

    public void getApplicationListAsync() {

        Log("===== getApplicationListAsync");
        bgExecutor.execute(() -> {

            Log("getApplicationListAsync.execute");

            // Built off the UI thread and captured by the posted runnable.
            List<?> favoriteAppsList = createApplicationsRow().getCards();

            bgHandler.post(() -> {

                Log("getApplicationListAsync.post");
                // Clearing and then adding at 0 replaces the whole grid, so a reload never
                // duplicates cards.
                mAdapter.clear();
                mAdapter.addAll(0, favoriteAppsList);

                setSelectedPosition(0);
                requestFocus();
                notifyDataReady();
            });
        });
    }

    /**
     * Does nothing while DEBUG is false; otherwise it prefixes each message with the class name.
     */
    private void Log(String msg) {
        if (DEBUG)
            Log.d(TAG, TAG + "::" + msg);
    }
}
