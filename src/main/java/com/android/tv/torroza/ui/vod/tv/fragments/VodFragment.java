/*
 * Shows the VOD catalogue as a seven-column grid of movie cards and opens a details screen when a
 * card is clicked. onCreate sets up the grid presenter and adapter, attaches the click and
 * selection listeners, then calls getVod. getVod fetches a MovieList on an io thread, turns each
 * Movie into a MovieCard on the main thread and puts the cards into the adapter. A click can
 * report a VodStat first, then starts MovieDetailViewActivity with the card under
 * MovieDetailViewFragment.EXTRA_CARD. Selecting a card installs a key listener that sends Back,
 * and Left from the first column, to the navigation menu callback and blocks Up from the top row.
 */
package com.android.tv.torroza.ui.vod.tv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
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
import com.android.tv.torroza.ui.fragments.GridFragment;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.presenters.CardPresenterSelector;
import com.android.tv.torroza.ui.vod.tv.activity.MovieDetailViewActivity;
import com.android.tv.torroza.ui.vod.tv.model.Movie;
import com.android.tv.torroza.ui.vod.tv.model.MovieCard;
import com.android.tv.torroza.ui.vod.tv.model.MovieList;
import com.android.tv.torroza.ui.vod.tv.model.MovieModel;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.wms.WmsURI;
import com.android.tv.torroza.wms.models.statisticModels.VodStat;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VodFragment extends GridFragment {
    private static final String TAG = "VodFragment";

    /**
     * Keyed by MovieModel.getCategory(); getVod appends each response's cards to the matching
     * list, so the lists grow with every fetch.
     */
    private final Map<String, List<MovieCard>> categoryVideosMap = new HashMap<>();

    /**
     * Shared by the grid presenter and the key handling, which works out an item's row and column
     * from its index.
     */
    private static final int mNumberOfColumns = 7;
    /**
     * Focus zoom level passed to VerticalGridPresenter.
     */
    private static final int ZOOM_FACTOR = 2;
    private NavigationMenuCallback navigationMenuCallback;
    /**
     * Constant false, so Log discards every message.
     */
    private final boolean DEBUG = false;
    /**
     * Session singleton captured at construction and read when click statistics are built.
     */
    private final DongleSessionInfo mDongleSessionInfo;

    private ArrayObjectAdapter mAdapter;

    /**
     * Holds the last card built in onNext; each loop pass overwrites it.
     */
    MovieCard movieCard;

    public VodFragment() {
        mDongleSessionInfo = DongleSessionInfo.getInstance();
    }

    /**
     * Copies one server movie into a card, storing the same id as both card id and movie id and
     * fixing the type to MOVIE.
     */
    private static MovieCard buildMovieInfo(int id, String genre, String title, String description,
                                            String duration, String videoUrl, String poster, String bgImage,
                                            String trailerUrl, String mediaType, String drm) {
        MovieCard movie = new MovieCard();
        movie.setId(id);
        movie.setMovieId(id);
        movie.setType(CardModel.Type.MOVIE);
        movie.setTitle(title);
        movie.setDescription(description);
        movie.setDuration(duration);
        movie.setGenre(genre);
        movie.setPoster(poster);
        movie.setBackgroundImageUrl(bgImage);
        movie.setVideoUrl(videoUrl);
        movie.setTrailerUrl(trailerUrl);
        movie.setMediaType(mediaType);
        movie.setDrm(drm);
        return movie;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter has to exist before the listeners and the fetch, since both read mAdapter.
        initAdapters();
        initListeners();
        getVod();
    }

    private void initAdapters() {
        // Cards are laid out 7 per row, so item index i sits in row i / 7 and column i % 7; for
        // example, index 15 is row 2, column 1.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        gridPresenter.setNumberOfColumns(mNumberOfColumns);
        setGridPresenter(gridPresenter);

        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        // The selector picks each card's presenter; because this adapter is handed to the grid,
        // setItems later refreshes what is shown.
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);

        setAdapter(mAdapter);
    }

    public void getVod() {
        // A LinkedHashMap keeps the two header parameters in insertion order: customer id first,
        // then chip id.
        HashMap<String, Object> headerParameters = new LinkedHashMap<>();
        headerParameters.put("customer_id", DongleSessionInfo.getInstance().getDongleCustomerId());
        headerParameters.put("dongle_chip_id", DongleSessionInfo.getInstance().getDongleChipId());

        String apiKey = WmsURI.getWmsApiKey();

        // One MovieModel and one card list are created per call and captured by the observer, so a
        // second onNext in the same call would append to the same list.
        MovieModel movieRow = new MovieModel();
        List<MovieCard> movieCardList = new ArrayList<>();

        // The request runs on the io scheduler and the callbacks run on the main thread, so onNext
        // can touch the adapter.
        TiViConConnectApp.getWmsApiService().getVod(apiKey, headerParameters)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<MovieList>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("RecordingSubscribed");
                    }

                    @Override
                    public void onNext(MovieList movieList) {
                        Log("RecordingNext");

                        // A non-null list is converted card by card in server order; a null list
                        // shows the empty-list toast and opens the navigation menu.
                        if (movieList != null) {
                            for (Movie movie : movieList.getMovies()) {
                                movieCard = buildMovieInfo(movie.getId(), movie.getGenre(), movie.getTitle(), movie.getDescription(), movie.getDuration(), movie.getVideoUrl(),
                                        movie.getPoster(), movie.getWallpaper(), movie.getTrailer(), movie.getMediaType(), movie.getDrm());

                                movieCardList.add(movieCard);
                            }

                            movieRow.setVideos(movieCardList);
                            // The loop runs over a one-element array holding movieRow, so its body
                            // executes exactly once.
                            for (MovieModel movieModel : Collections.singletonList(movieRow).toArray(new MovieModel[0])) {

                                // The first time a category appears, its list is created; the new
                                // cards are then appended to it.
                                if (!categoryVideosMap.containsKey(movieModel.getCategory())) {
                                    categoryVideosMap.put(movieModel.getCategory(), new ArrayList<MovieCard>());
                                }
                                List<MovieCard> list = categoryVideosMap.get(movieModel.getCategory());
                                list.addAll(movieModel.getVideos());
                                // setItems replaces the grid contents with this response's cards;
                                // with a null DiffCallback the adapter clears, adds and signals a
                                // full change.
                                mAdapter.setItems(movieModel.getVideos(), null);
                            }
                        } else {
                            Toast.makeText(DongleCheckActivity.dongleCtx, DongleCheckActivity.dongleCtx.getString(R.string.string_app_menu_list_is_empty), Toast.LENGTH_SHORT).show();
                            navigationMenuCallback.navMenuToggle(true);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error shows the same empty-list message, signals data ready and opens
                        // the navigation menu, leaving the grid as it was.
                        Log("RecordingError: " + e.getMessage());
                        Toast.makeText(DongleCheckActivity.dongleCtx, DongleCheckActivity.dongleCtx.getString(R.string.string_app_menu_list_is_empty), Toast.LENGTH_SHORT).show();
                        notifyDataReady();
                        navigationMenuCallback.navMenuToggle(true);
                    }

                    @Override
                    public void onComplete() {
                        Log("RecordingCompleted");
                        // Focus happens only on completion. After an error the grid stays as it
                        // was, a message is shown and the menu opens.
                        requestFocus();
                        notifyDataReady();
                    }
                });
    }

    /**
     * Sends one click statistic without waiting; every outcome is only passed to Log, so nothing
     * reaches the user and nothing is retried.
     */
    private void sendVodStat(VodStat vodStat) {

        String apiToken = WmsURI.getWmsApiKey();

        TiViConConnectApp.getStatisticsApi().sendVodStatistics(apiToken, vodStat)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("VodServiceSubscribed");
                    }

                    @Override
                    public void onNext(Object object) {
                        Log("VodServiceSuccess: " + object.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("VodServiceError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log("VodServiceCompleted");
                    }
                });
    }

    /**
     * Stores the receiver of menu toggles; key listeners read this field when a key arrives, so
     * replacing it affects listeners that are already installed.
     */
    public final void setNavigationMenuCallback(NavigationMenuCallback callback) {
        this.navigationMenuCallback = callback;
    }

    private void initListeners() {
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {

                // Only MovieCard items shown in an ImageCardView open details; other items and
                // views are ignored.
                if (!(item instanceof MovieCard)) {
                    return;
                }

                if (!(itemViewHolder.view instanceof ImageCardView)) {
                    return;
                }

                Intent intent = new Intent(getActivity().getBaseContext(), MovieDetailViewActivity.class);
                MovieCard movieCard = (MovieCard) item;

                // With statistics enabled, a VodStat is sent before the details activity starts,
                // stamped with the Date's toString text at click time.
                if (AppSettings.sendUsageStatistics) {
                    VodStat vodStat = new VodStat(movieCard.getId(), mDongleSessionInfo.getDongleChipId(),
                            String.valueOf(mDongleSessionInfo.getDongleCustomerId()), movieCard.getTitle(), movieCard.getPoster(), String.valueOf(Calendar.getInstance().getTime()),
                            movieCard.getGenre());
                    Log("vodStat : " + vodStat);
                    sendVodStat(vodStat);
                }

                // The card is parcelled into the intent under the key the details fragment reads
                // in onCreate.
                intent.putExtra(MovieDetailViewFragment.EXTRA_CARD, movieCard);
                startActivity(intent);
            }
        });

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                // The index is taken by equality when focus lands, and the key listener below
                // captures it; indexOf gives -1 for an item not in the adapter.
                int indexOfItem = mAdapter.indexOf(item);
                int lastPosition = mAdapter.size() - 1;

                // An empty adapter shows the empty-list message and opens the menu on every
                // selection event.
                if (mAdapter.size() == 0) {
                    Toast.makeText(DongleCheckActivity.dongleCtx, DongleCheckActivity.dongleCtx.getString(R.string.string_app_menu_list_is_empty), Toast.LENGTH_SHORT).show();
                    navigationMenuCallback.navMenuToggle(true);
                }

                Log(" indexOfItem " + indexOfItem);

                if (itemViewHolder != null) {
                    // Each selection sets a fresh listener on the card view, replacing any earlier
                    // one, so the captured index belongs to this card.
                    itemViewHolder.view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                            // Only key-down events are acted on; every path except the blocked Up
                            // returns false, so default focus handling still runs.
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    // Back toggles the menu but is not consumed, so other handlers
                                    // can still receive it.
                                    case KeyEvent.KEYCODE_BACK:
                                        navigationMenuCallback.navMenuToggle(true);
                                        break;

                                    // Indices 0 to 6 form the top row: index 3 returns true and
                                    // swallows Up, while index 9 falls through and moves focus
                                    // normally.
                                    case KeyEvent.KEYCODE_DPAD_UP:
                                        // Block moving up from the first row
                                        if (indexOfItem < mNumberOfColumns) {
                                            return true;
                                        }
                                        break;
                                    // With 7 columns the left-edge cards are indices 0, 7, 14 and
                                    // so on; the key is not consumed, so Left still goes on to
                                    // normal focus handling.
                                    case KeyEvent.KEYCODE_DPAD_LEFT:
                                        // Open the navigation menu from the first column
                                        if (indexOfItem % mNumberOfColumns == 0) {
                                            navigationMenuCallback.navMenuToggle(true);
                                        }
                                        break;
                                }
                            }
                            return false;
                        }
                    });
                }

            }
        });
    }

    /**
     * Messages reach logcat under TAG only when DEBUG is true.
     */
    private void Log(final String message) {
        if (DEBUG) {
            android.util.Log.d(TAG, message);
        }
    }

}
