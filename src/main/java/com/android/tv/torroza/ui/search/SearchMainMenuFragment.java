/*
 * Channel search embedded in the main menu, with the same debounced flow as the standalone search
 * screen. Text changes schedule a search one second later on the main-thread handler. loadRows
 * filters the in-memory channel list on a single worker thread and posts one result row back to
 * the main looper. Each selected card gets a key listener that hands BACK, and left presses on the
 * first card, to the navigation menu callback, and that stops vertical moves past the result rows.
 * Clicking a channel card opens the VLC player activity with that channel instead of closing this
 * screen.
 */
package com.android.tv.torroza.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.ui.presenters.CardPresenterSelector;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-app channel search shown in the main menu
 */
public class SearchMainMenuFragment extends TiViConSearchSupportFragment
        implements TiViConSearchSupportFragment.SearchResultProvider {

    /**
     * Debounce window: only the last query typed within one second of the previous keystroke is
     * searched.
     */
    private static final long SEARCH_DELAY_MS = 1000L;

    private ArrayObjectAdapter mRowsAdapter;
    private final Handler mHandler = new Handler();
    private String mQuery;

    /**
     * A single worker thread keeps filtering tasks in submission order; bgHandler posts their rows
     * back onto the main looper, where the adapter is bound to views.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    private final Handler bgHandler = new Handler(Looper.getMainLooper());

    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    private static final int REQUEST_SPEECH = 0x00000010;

    private static final String TAG = TiViConSearchSupportFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private final AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
    DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

    private ArrayList<ChannelCard> list_channels = new ArrayList<>();

    /**
     * Must be set through setNavigationMenuCallback before a result card receives BACK or a left
     * press on its first card, because the key listener calls it directly.
     */
    private NavigationMenuCallback navigationMenuCallback;

    public final void setNavigationMenuCallback(NavigationMenuCallback navigationMenuCallback) {
        this.navigationMenuCallback = navigationMenuCallback;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log("onCreate");
        super.onCreate(savedInstanceState);
        setSearchResultProvider(this);

        // Stores the same shared list object, not a copy, so each search filters its contents at
        // the time it runs.
        list_channels = ChannelsAndBouquetsDBOperations.allChannels;

        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Takes the card's position within its row and the row's position among result
                // rows at selection time; the key listener below uses these captured values, not
                // the values current when the key is pressed.
                int indexOfItem = ((ArrayObjectAdapter) ((ListRow) row).getAdapter()).indexOf(item);
                final int currentRowPosition = getSelectedPosition();
                Log("indexOfItem = " +indexOfItem);
                Log("currentRowPosition = "+currentRowPosition);
                // Each time a card view is selected, a new listener replaces the one set on that
                // view before.
                if(itemViewHolder != null)
                    itemViewHolder.view.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {

                        // Only key-down events are acted on; key-up events always pass through
                        // unhandled.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    // BACK opens the navigation menu but still returns false, so
                                    // the back key continues to the view hierarchy and activity.
                                    navigationMenuCallback.navMenuToggle(true);
                                    break;
                                case KeyEvent.KEYCODE_DPAD_UP:
                                    // Up is consumed on any row below the first; on row 0 it is
                                    // passed on.
                                    if(currentRowPosition  > 0)return true;
                                    break;
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    // Down is consumed on the last row so focus cannot leave the
                                    // results downward; with the single row a search adds,
                                    // position 0 equals size minus 1.
                                    if(currentRowPosition == mRowsAdapter.size() - 1)return true;
                                    break;
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    // Left on the card at index 0 opens the navigation menu and
                                    // returns false, so the key is still processed; on other cards
                                    // Left moves focus normally.
                                    if(indexOfItem == 0){
                                        navigationMenuCallback.navMenuToggle(true);
                                        return false;
                                    }
                                    break;
                            }
                        }
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        Log("onPause");
        // Drops a pending debounced search so it cannot run after the fragment has paused.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The worker accepts no new tasks after this; a task already queued still finishes and
        // posts its row.
        bgExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log("onActivityResult");
        // Only the speech request code is handled; other request codes are ignored.
        if (requestCode == REQUEST_SPEECH) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Set the recognized search query and run the search.
                    setSearchQuery(data, true);
                    break;
                default:
                    // Recognition was canceled: with no results, focus the speech orb
                    // so the user can continue from the search bar.
                    if (FINISH_ON_RECOGNIZER_CANCELED) {
                        if (!hasResults()) {
                            getView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        Log("onActivityResult");
        return mRowsAdapter;
    }


    @Override
    public boolean onQueryTextChange(String newQuery) {
        Log(String.format("Search Query Text Change %s", newQuery));
        loadQuery(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log(String.format("Search Query Text Submit %s", query));
        // Reschedules only for a query that differs from the stored one: with mQuery "news",
        // submitting "news" does nothing.
        if (mQuery == null || mQuery.isEmpty()) {
            loadQuery(query);
        } else if (!mQuery.equals(query)) {
            loadQuery(query);
        }
        return true;
    }

    public boolean hasResults() {
        Log("hasResults");
        // True after any finished search, because a header row is added even when no channel
        // matched.
        return mRowsAdapter.size() > 0;
    }

    private void loadQuery(String query) {
        Log("hasResults");
        // Cancels first, so an empty or "nil" query stops a pending search while keeping the
        // previous mQuery and rows.
        mHandler.removeCallbacks(mDelayedLoad);
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            mQuery = query;
            mHandler.postDelayed(mDelayedLoad, SEARCH_DELAY_MS);
        }
    }
    /**
     * A single instance, so removeCallbacks can cancel the search posted earlier.
     */
    private final Runnable mDelayedLoad = new Runnable() {
        @Override
        public void run() {
            loadRows();
        }
    };

    public void focusOnSearchBar() {
        Log("focusOnSearch");
        getView().findViewById(R.id.lb_search_bar).requestFocus();
    }

    public void focusOnSearchOrb() {
        Log("focusOnSearch");
        getView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
    }

    /**
     * Lets the host check whether the speech orb currently holds focus, for example before it
     * moves focus itself.
     */
    public boolean isSearchOrbFocused(){
        return getView().findViewById(R.id.lb_search_bar_speech_orb).isFocused();
    }

    public void loadRows() {
        // The query, context and titles are captured on the main thread, so the worker reads
        // neither mQuery nor resources.
        final String query = mQuery;
        mRowsAdapter.clear();
        final Context context = getContext();
        final String titleFound = getString(R.string.string_app_search_search_channels_title);
        final String titleNone = getString(R.string.string_app_search_search_channels_title_no_result_found);

        bgExecutor.execute(() -> {
            Log("UpdateTvProviderDataTask.execute");
            List<ChannelCard> allChannels = new ArrayList<>();
            for (ChannelCard channel : list_channels) {
                // Case-insensitive substring match on the name, the description or the LCN digits:
                // query "7" matches LCN 17 and LCN 70.
                if (channel.getChName().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))
                        || channel.getDescription().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))
                        || String.valueOf(channel.getLcn()).toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))) {
                    allChannels.add(channel);
                }
            }
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(context));
            listRowAdapter.addAll(0, allChannels);
            Log("ResultSize: " +allChannels.size());
            // The header is the found or not-found title, then " - ", then the raw query.
            String header = allChannels.size() > 0 ? titleFound.concat(" - ").concat(query)
                    : titleNone.concat(" - ").concat(query);
            HeaderItem header_item = new HeaderItem(header);

            ListRow row1 = new ListRow(header_item, listRowAdapter);
            // The result row joins the adapter on the main looper, after the clear made when
            // loadRows started.
            bgHandler.post(() -> {
                mRowsAdapter.add(row1);
            });
        });
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // Channel cards open the player; any other item is cast to String and shown as a
            // toast.
            if (item instanceof ChannelCard) {
                ChannelCard channelCard = (ChannelCard) item;
                try {
                    // With adverts enabled for the dongle session and ads turned on in the
                    // settings, opening the player needs a network connection; in every other case
                    // it opens directly.
                    if (mDongleSessionInfo.isAdvertEnabled()) {
                        if (mAppSettings.isShowAds()) {
                            // When offline, the toast uses DongleCheckActivity's static context
                            // rather than this fragment's context.
                            if (NetworkUtils.isNetworkOnline())
                                switchToChannel(channelCard.getProgIdx(), channelCard.getChannelCategory());
                            else
                                Toast.makeText(DongleCheckActivity.dongleCtx, "No Internet connection...", Toast.LENGTH_SHORT).show();
                        } else
                            switchToChannel(channelCard.getProgIdx(), channelCard.getChannelCategory());
                    } else {
                        switchToChannel(channelCard.getProgIdx(), channelCard.getChannelCategory());
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), (String) item, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     *
     *  After clicking search result,
     *  Player activity opened with currently clicked channel
     */
    private void switchToChannel(int progIdx, String channel_category) {

        AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

        // Resets the remembered bouquet to id 0, named "TV", before playback starts.
        mAppSettings.setLastBouquetId(0);
        mAppSettings.setLastBouquetName("TV");


        // Looks the card up again by program index in ChannelListManager and gives it the clicked
        // card's category, so the player receives that object.
        ChannelCard channelCard = ChannelListManager.getInstance().getChannelByProgIdx(progIdx);
        channelCard.setChannelCategory(channel_category);

        Intent videoPlayerIntent = new Intent(getActivity(), VlcVideoPlayerActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running player instance and removes activities above
        // it, instead of stacking a second player.
        videoPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        videoPlayerIntent.putExtra("VLC_CURRENT_CHANNEL", channelCard);
        // Unlike the standalone search, the hosting activity is not finished here.
        getActivity().startActivity(videoPlayerIntent);


    }

    /**
     * Logs at error level only when DEBUG is true; it is false, so calls do nothing.
     */
    private void Log(String log) {
        if (DEBUG)
            Log.e(TAG, log);
    }
}
