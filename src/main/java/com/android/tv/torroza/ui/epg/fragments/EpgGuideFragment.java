package com.android.tv.torroza.ui.epg.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.ui.epg.EPG;
import com.android.tv.torroza.ui.fragments.GridFragment;
import com.android.tv.torroza.ui.presenters.CardPresenterSelector;
import com.android.tv.torroza.utils.AppSettings;

/**
 * Shell around EPGFragment: it docks that fragment in browse_grid_dock and uses its own vertical
 * grid only to catch keys for the navigation menu.
 */
public class EpgGuideFragment extends GridFragment {

    /**
     * Constants
     */
    private static final String TAG = EpgGuideFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final int COLUMNS = 0;
    /**
     * Field
     */
    private final int ZOOM_FACTOR = 1;
    /**
     * UI Objects
     */
    private ProgressDialog loadingProgressDialog;
    private Handler loadingHandler;
    private NavigationMenuCallback navigationMenuCallback;
    /**
     * Adapters
     */
    private ArrayObjectAdapter mAdapter;
    /**
     * Manages application setting data.
     */
    private final AppSettings mAppSettings;
    /**
     * EpgGuideFragment initialization status.
     */
    private Boolean initialize = false;
    /**
     * Fragment class.
     */
    private EPGFragment epgFragment;


    /**
     * AppSettings is built here so the final field exists before onCreate uses it.
     */
    public EpgGuideFragment() {
        this.mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
    }

    /**
     * Called when the fragment is being created.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("onCreate");
        mAppSettings.setEpgCanExit(true);
        epgFragment = new EPGFragment();
        initialize = true;
        // epgFragment exists only from here until onDestroy. It is added to the back stack, so
        // popping the stack removes the guide grid.
        getFragmentManager().beginTransaction().replace(R.id.browse_grid_dock, epgFragment, TAG).addToBackStack(null).commit();
        // set loading progress dialog
        showLoadingProgressCircle();
        // The dialog closes after a fixed 2500 ms, whatever the loading progress.
        loadingHandler = new Handler();
        loadingHandler.postDelayed(new Runnable() {
            public void run() {
                loadingProgressDialog.dismiss();
            }
        }, 2500); // dismiss after 2.5 seconds
        initAdapters();
        initListeners();
    }

    private void showLoadingProgressCircle() {
        // get the fragment context and setup the progress dialog to a TorrozaDongle color
        loadingProgressDialog = new ProgressDialog(DongleCheckActivity.dongleCtx, R.style.CreTVDialogTheme);
        // indeterminate means spinner, (determinate means loading bar)
        loadingProgressDialog.setIndeterminate(true);
        ProgressBar progressBar = new ProgressBar(DongleCheckActivity.dongleCtx);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
        // set the colour of the spinner to TorrozaDongle colour and assign it to the progress dialog
        progressDrawable.setColorFilter(Color.parseColor("#245456"), PorterDuff.Mode.SRC_IN);
        loadingProgressDialog.setIndeterminateDrawable(progressDrawable);
        // show the progress dialog
        loadingProgressDialog.show();
        // Back cannot close the spinner, so only the timed dismiss in onCreate or onDestroy removes it.
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }


    /**
     * Called immediately after onCreateView has returned when the fragment's view has been created.
     *
     * @param view               The View returned by onCreateView. It is the top-level View of the fragment's layout.
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        notifyDataReady();
    }

    /**
     * Called when the fragment is paused.
     */
    @Override
    public void onPause() {
        // Halts the chained per-channel loading before pausing. The chain does not restart on
        // resume; isRunning is only set again when EPGFragment creates its view.
        epgFragment.stopTask();
        super.onPause();
        Log("onPause");
    }

    /**
     * Called when the fragment is stopped.
     */
    @Override
    public void onStop() {
        // Send command 107 to the EPG service
        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_EPG_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 107);
        getActivity().sendBroadcast(intent);
        super.onStop();
        Log("onStop");
    }

    /**
     * Called when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        Log("onDestroy");
        if (loadingHandler != null) {
            loadingHandler.removeCallbacksAndMessages(null);
        }
        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
            loadingProgressDialog.dismiss();
        }
        epgFragment = null;
        // Restores the 50 px top margin in place of the density-based one set by EPGFragment. It
        // also hides the shared description and PIG layouts, so the host activity returns to its
        // non-guide layout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) DongleCheckActivity.mainContentFrameLayout.getLayoutParams();
        params.setMargins(0, 50, 0, 0); // Left, top, right, bottom margins
        DongleCheckActivity.mainContentFrameLayout.setLayoutParams(params);
        DongleCheckActivity.epgDescLayout.setVisibility(View.GONE);
        DongleCheckActivity.epgPIGLayout.setVisibility(View.GONE);
        super.onDestroy();
    }

    /**
     * Gets the EPG view of the EPGFragment.
     *
     * @return The EPG view, or null if there is no EPGFragment.
     */
    public EPG GetEPGFragment() {
        Log("GetEPGFragment");
        return epgFragment != null ? epgFragment.GetEPG(): null;
    }

    /**
     * Gets the initialization status.
     *
     * @return True once the fragment has been created.
     */
    public Boolean IfInitialize() {
        return initialize;
    }

    /**
     * Checks if the EPGFragment can exit.
     *
     * @return True if the EPGFragment can exit, false otherwise.
     */
    public Boolean canExit() {
        // Valid only between onCreate and onDestroy, since epgFragment is null outside that span.
        return epgFragment.canExit();
    }

    /**
     * Initializes the adapters for the fragment.
     */
    private void initAdapters() {
        Log("setupAdapter");
        VerticalGridPresenter presenter = new VerticalGridPresenter(ZOOM_FACTOR);
        presenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(presenter);
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(mAdapter);
    }

    /**
     * Sets the callback for navigation menu.
     *
     * @param callback The callback for navigation menu.
     */
    public final void setNavigationMenuCallback(final NavigationMenuCallback callback) {
        navigationMenuCallback = callback;
    }

    /**
     * Init all listener for the fragment.
     */
    private void initListeners() {
        // A fresh key listener is attached each time an item is selected, replacing any earlier
        // one on that view.
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(
                    Presenter.ViewHolder itemViewHolder,
                    Object item,
                    RowPresenter.ViewHolder rowViewHolder,
                    Row row) {
                // Get the index of the selected item
                int selectedPosition = mAdapter.indexOf(item);
                // Add KeyListener to the active ViewHolder
                if (itemViewHolder != null) {
                    // Set the key listener on the active ViewHolder's view
                    itemViewHolder.view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    // Left opens the menu only once the EPG has reported it may
                                    // exit; Back always opens it. Both return false so the key
                                    // still reaches other handlers. navigationMenuCallback must be
                                    // set before any key arrives.
                                    case KeyEvent.KEYCODE_DPAD_LEFT:
                                        if (canExit()) {
                                            navigationMenuCallback.navMenuToggle(true);
                                        }
                                        return false;
                                    case KeyEvent.KEYCODE_BACK:
                                        navigationMenuCallback.navMenuToggle(true);
                                        return false;
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    // Logging is disabled
    private void Log(String msg) {
    }

}
