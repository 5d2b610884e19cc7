/*
 * Channel search screen that filters the in-memory channel list as the user types or speaks. Each
 * text change cancels any pending search and schedules a new one a second later on the main-thread
 * handler. When that fires, loadRows clears the results, filters the channels on a single worker
 * thread and posts one result row back to the main looper. Clicking a channel card resets the last
 * bouquet, broadcasts a switch-channel command within the app and closes the hosting activity.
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
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.presenters.CardPresenterSelector;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-app channel search
 */
public class SearchChannelListFragment extends TiViConSearchSupportFragment
        implements TiViConSearchSupportFragment.SearchResultProvider {

    /**
     * Debounce window: if "b", "bb" and "bbc" are typed less than a second apart, only the search
     * for "bbc" runs, one second after the last key.
     */
    private static final long SEARCH_DELAY_MS = 1000L;

    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Holds the pending debounced search; onPause removes everything it still holds.
     */
    private final Handler mHandler = new Handler();
    private String mQuery;

    /**
     * A single worker thread, so filtering tasks run one at a time in the order submitted;
     * bgHandler brings their rows back onto the main looper, because the rows adapter is bound to
     * views.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    private final Handler bgHandler = new Handler(Looper.getMainLooper());

    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    private static final int REQUEST_SPEECH = 0x00000010;

    private static final String TAG = SearchChannelListFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private final AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
    DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

    private ArrayList<ChannelCard> list_channels = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log("onCreate");
        super.onCreate(savedInstanceState);

        // Stores the same list object, not a copy, so each search sees whatever that shared list
        // holds when it runs.
        list_channels = ChannelsAndBouquetsDBOperations.allChannels;

        // The outer adapter is drawn by a ListRowPresenter; each search adds a single ListRow
        // whose cards use CardPresenterSelector.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());

    }

    @Override
    public void onPause() {
        Log("onPause");
        // Drops a pending debounced search so it cannot fire after the fragment has left the
        // foreground.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the worker from accepting new tasks; a filtering task already queued still runs
        // and posts its row.
        bgExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log("onActivityResult");
        // Only the speech request code is handled here; results for any other request code are
        // ignored.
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
        // Submitting schedules a search only when the query differs from the one last stored: with
        // mQuery "news", submitting "news" does nothing, while submitting "sport" schedules a new
        // search.
        if (mQuery == null || mQuery.isEmpty()) {
            loadQuery(query);
        } else if (!mQuery.equals(query)) {
            loadQuery(query);
        }
        return true;
    }

    /**
     * Whether any result row is shown
     */
    public boolean hasResults() {
        Log("hasResults");
        // Counts rows, not matching channels: every finished search adds one row even when nothing
        // matched, so this returns true after any search has completed.
        return mRowsAdapter.size() > 0;
    }

    /**
     * Schedule a delayed search for the query
     * @param query search text
     */
    private void loadQuery(String query) {
        Log("hasResults");
        // The pending search is cancelled before the query is checked, so clearing the box or
        // entering "nil" stops a scheduled search but leaves mQuery and the shown rows unchanged.
        mHandler.removeCallbacks(mDelayedLoad);
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            mQuery = query;
            mHandler.postDelayed(mDelayedLoad, SEARCH_DELAY_MS);
        }
    }
    /**
     * One shared runnable instance, so removeCallbacks in loadQuery can find and cancel the
     * previously posted search.
     */
    private final Runnable mDelayedLoad = new Runnable() {
        @Override
        public void run() {
            loadRows();
        }
    };

    /**
     * Focus on Search box
     */
    public void focusOnSearch() {
        Log("focusOnSearch");
        getView().findViewById(R.id.lb_search_bar).requestFocus();
    }

    /**
     *
     *  Load result into list on a background thread
     *  Searched based on Channel name, LCN Number & Channel description
     */
    public void loadRows() {
        // The query, context and both titles are read on the main thread before the task starts,
        // so the worker never reads mQuery or the fragment's resources itself.
        final String query = mQuery;
        mRowsAdapter.clear();
        final Context context = getContext();
        final String titleFound = getResources().getString(R.string.string_app_search_search_channels_title);
        final String titleNotFound = getString(R.string.string_app_search_search_channels_title_no_result_found);

        // Matching is a case-insensitive substring test on the name, the description and the
        // decimal LCN: query "10" matches LCN 101 as well as a channel named "Studio 10".
        bgExecutor.execute(() -> {
            Log("UpdateTvProviderDataTask.execute");
            List<ChannelCard> allChannels = new ArrayList<>();
            for (ChannelCard channel : list_channels) {
                if (channel.getChName().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))
                        || channel.getDescription().toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))
                        || String.valueOf(channel.getLcn()).toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))) {
                    allChannels.add(channel);
                }
            }
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(context));
            listRowAdapter.addAll(0, allChannels);
            Log("ResultSize: " +allChannels.size());
            // The header is the found or not-found title, then " - ", then the raw query, e.g. the
            // found title followed by " - bbc".
            String header = allChannels.size() > 0 ? titleFound.concat(" - ").concat(query)
                    : titleNotFound.concat(" - ").concat(query);
            HeaderItem header_item = new HeaderItem(header);

            ListRow row1 = new ListRow(header_item, listRowAdapter);
            // The row is added on the main looper, after the clear done at the start of loadRows.
            bgHandler.post(() -> {
                mRowsAdapter.add(row1);
            });
        });
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // A channel card starts playback; any other item is cast to String and shown as a
            // toast.
            if (item instanceof ChannelCard) {
                ChannelCard channelCard = (ChannelCard) item;
                try {
                    // When adverts are enabled for the dongle session and ads are turned on in the
                    // settings, switching channels requires a network connection; otherwise the
                    // switch happens at once.
                    if (mDongleSessionInfo.isAdvertEnabled()) {
                        if (mAppSettings.isShowAds()) {
                            if (NetworkUtils.isNetworkOnline())
                                switchToChannel(channelCard.getProgIdx(), channelCard.getChannelCategory());
                            else
                                Toast.makeText(getContext(), "No Internet connection...", Toast.LENGTH_SHORT).show();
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
     *  the player is told to switch to the clicked channel and search is closed
     */
    private void switchToChannel(int progIdx, String channel_category) {

        AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

        // Resets the remembered bouquet to id 0, named "ALL", before the switch command is sent.
        mAppSettings.setLastBouquetId(0);
        mAppSettings.setLastBouquetName("ALL");

        // This local broadcast carries the command name in "CMD", the program index in "PARA1" and
        // the category in "PARA2".
        Intent videoPlayerMenuIntent = new Intent("CMD_VIDEO_PLAYER_MENU");
        videoPlayerMenuIntent.putExtra("CMD", "CMD_PLAYER_SWITCH_CHANNEL");
        videoPlayerMenuIntent.putExtra("PARA1", progIdx);
        videoPlayerMenuIntent.putExtra("PARA2", channel_category);
        Utils.sendLocalAppBroadCast(videoPlayerMenuIntent);
        // Closes the hosting activity right after the broadcast has been sent.
        getActivity().finish();

    }

    /**
     * Logs at error level only when DEBUG is true; it is false, so every call does nothing.
     */
    private void Log(String log) {
        if (DEBUG)
            Log.e(TAG, log);
    }
}
