/*
 * Shows installed and placeholder apps in a five-column leanback grid and launches the one the
 * user picks. Each onStart hands the list build to a single background thread. The resulting cards
 * are then posted to the main looper, where the adapter is refilled, position 0 is selected and
 * focused, and notifyDataReady is called. Selecting a card attaches a key listener that blocks
 * moving up from the top row and opens the navigation menu from the first column or on Back.
 * Clicking a card launches the app's leanback intent, or opens its store page when there is no
 * such intent.
 */
package com.android.tv.torroza.ui.apps.tv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.ui.apps.helpers.AppDataManage;
import com.android.tv.torroza.ui.apps.helpers.AppRow;
import com.android.tv.torroza.ui.apps.model.AppCard;
import com.android.tv.torroza.ui.fragments.GridFragment;
import com.android.tv.torroza.ui.presenters.CardPresenterSelector;
import com.android.tv.torroza.wms.ApplicationMonitoring;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApplicationsFragment extends GridFragment {
    private static final String TAG = "ApplicationsFragment";
    private static final boolean DEBUG = false;
    /**
     * Used by both the grid presenter and the key listener, so the row and column arithmetic in
     * the listener matches the layout.
     */
    private static final int mNumberOfColumns = 5;
    private ArrayObjectAdapter mAdapter;
    private Context mContext;
    private NavigationMenuCallback navigationMenuCallback;
    private final int ZOOM_FACTOR = 1;
    /**
     * A single worker thread, so loads from repeated onStart calls run one after another rather
     * than in parallel.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so adapter and focus updates run on the UI thread.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());

    public ApplicationsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The adapter must exist before onStart posts cards into it, and the listeners look items
        // up in it by index.
        initAdapters();
        initListeners();
    }

    @Override
    public void onStart() {
        Log("onStart");
        super.onStart();
        // Reloads on every start, so apps installed or removed while the screen was away show up
        // when it returns.
        getApplicationListAsync();
    }

    @Override
    public void onDestroy() {
        // Stops the executor from taking new loads; a load that is already running still finishes
        // and posts to the main looper.
        bgExecutor.shutdown();
        super.onDestroy();
    }

    private void initAdapters() {
        VerticalGridPresenter presenter = new VerticalGridPresenter(ZOOM_FACTOR);
        presenter.setNumberOfColumns(mNumberOfColumns);
        setGridPresenter(presenter);

        CardPresenterSelector selector = new CardPresenterSelector(mContext);
        mAdapter = new ArrayObjectAdapter(selector);
        setAdapter(mAdapter);
    }

    /**
     * This method loads the launchable application list
     *
     * @return AppRow
     */
    private AppRow createApplicationsRow() {
        AppDataManage appDataManager = new AppDataManage(mContext);
        // Runs on the background thread inside getApplicationListAsync, because it queries the
        // package manager and parses JSON.
        ArrayList<AppCard> cards = appDataManager.getLaunchAppList();
        AppRow row = new AppRow();
        row.setmCards(cards);
        return row;
    }


    public final void setNavigationMenuCallback(NavigationMenuCallback navigationMenuCallback) {
        this.navigationMenuCallback = navigationMenuCallback;
    }

    private void initListeners() {
        /**
         * Item select listener
         */
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {

                // Captured once for each selection; the key listener below uses this index to work
                // out the row and column.
                final int indexOfItem = mAdapter.indexOf(item);
                final int temp = mAdapter.size() - 1;

                if (itemViewHolder != null) {
                    // Replaces any listener set earlier on this view, so the index used is always
                    // that of the card most recently selected on it.
                    itemViewHolder.view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    // block action when user moves up while focus is on first row
                                    case KeyEvent.KEYCODE_DPAD_UP:
                                        // Indices 0 to 4 form the top row, so the key is consumed
                                        // here and focus stays in the grid.
                                        if (indexOfItem < mNumberOfColumns) {
                                            return true;
                                        }
                                        break;
                                    case KeyEvent.KEYCODE_DPAD_LEFT:
                                        // open Navigation menu when user moves left while focus on first column
                                        if (indexOfItem % mNumberOfColumns == 0) {
                                            // Indices 0, 5, 10 and so on form the first column.
                                            // Returning false lets the event continue after the
                                            // menu opens. This relies on setNavigationMenuCallback
                                            // having been called.
                                            navigationMenuCallback.navMenuToggle(true);
                                            return false;
                                        }
                                        break;
                                    // Back opens the menu and falls through to the final return
                                    // false, so the event is not consumed.
                                    case KeyEvent.KEYCODE_BACK:
                                        //no break;
                                        navigationMenuCallback.navMenuToggle(true);
                                    default:
                                        break;
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        });

        /**
         * Item click listener
         */
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder primaryViewHolder,
                                      Object item,
                                      RowPresenter.ViewHolder secondaryViewHolder,
                                      Row row) {

                // Launch the app if installed, otherwise open its store page
                AppCard card = (AppCard) item;
                TiViConConnectApp app = TiViConConnectApp.getTiViConConnectApp_instance();

                Intent appPackageIntent = app
                        .getPackageManager()
                        .getLeanbackLaunchIntentForPackage(card.getPackageName());
                // The intent is null when the package has no leanback launcher activity, as
                // happens for placeholder cards of apps that are not installed.
                if ( appPackageIntent != null ) {
                    // Usage is reported only for apps that are actually launched, and it is
                    // reported before the launch.
                    ApplicationMonitoring.sendApplicationData(card);
                    mContext.startActivity(appPackageIntent);
                } else {
                    try {
                        // Uses the market: scheme, which an installed store app handles; if no app
                        // handles it, ActivityNotFoundException is raised and the toast is shown.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + card.getPackageName())));
                    } catch(ActivityNotFoundException ane) {
                        Toast.makeText(app, R.string.string_app_menu_home_apps_install_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void getApplicationListAsync() {
        Log("===== getApplicationListAsync");
        // The build runs off the main thread, and the cards list is captured for the task posted
        // back to the UI.
        bgExecutor.execute(() -> {
            Log("getApplicationListAsync.execute");
            AppRow row = createApplicationsRow();
            List<AppCard> cards = row.getCards();
            bgHandler.post(() -> {
                Log("getApplicationListAsync.post");
                // Clearing before adding replaces the whole grid, so no cards from an earlier load
                // remain.
                mAdapter.clear();
                mAdapter.addAll(0, cards);
                setSelectedPosition(0);
                requestFocus();
                notifyDataReady();
            });
        });
    }
    /**
     * Writes to logcat only when DEBUG is true; since it is false here, these calls log nothing.
     */
    private void Log(String str) {
        if (DEBUG) {
            android.util.Log.d(TAG, str);
        }
    }
}
