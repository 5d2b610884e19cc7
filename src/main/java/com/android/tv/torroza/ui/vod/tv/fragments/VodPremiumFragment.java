/*
 * Shows premium video-on-demand movies as a seven-column grid of cards and starts a player when
 * one is clicked. onCreate first sets up the grid presenter and adapter, then registers the click
 * and selection listeners, and only then requests the movie list from the WMS API service. Each
 * response is turned into MovieCard objects that replace the adapter's contents. A click converts
 * the card into MediaMetaData and opens either the YouTube or the ExoPlayer activity. The
 * selection and error paths open the navigation menu through navigationMenuCallback, so
 * setNavigationMenuCallback must be called before those paths run.
 */
package com.android.tv.torroza.ui.vod.tv.fragments;

import android.content.Intent;
import android.net.Uri;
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
import com.android.tv.torroza.ui.vod.tv.exoplayer.ExoPlayerActivity;
import com.android.tv.torroza.ui.vod.tv.exoplayer.YouTubePlayerActivity;
import com.android.tv.torroza.ui.vod.tv.media.MediaMetaData;
import com.android.tv.torroza.ui.vod.tv.model.Movie;
import com.android.tv.torroza.ui.vod.tv.model.MovieCard;
import com.android.tv.torroza.ui.vod.tv.model.MovieList;
import com.android.tv.torroza.ui.vod.tv.model.MovieModel;
import com.android.tv.torroza.wms.WmsURI;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VodPremiumFragment extends GridFragment {

        /**
         * Log prints only when this is true, and because it is a final false field, debug output
         * stays off.
         */
        private final boolean DEBUG = false;
        private static final String TAG = "VodPremiumFragment";
        /**
         * Passed to VerticalGridPresenter as the focus zoom setting for the selected card.
         */
        private static final int ZOOM_FACTOR = 2;
        /**
         * Gathers cards per category across responses; each response appends to the list for its
         * category instead of replacing it.
         */
        private final Map<String, List<MovieCard>> categoryVideosMap = new HashMap<>();
        private ArrayObjectAdapter mAdapter;
        /**
         * Holds the card built last; it is overwritten on every pass of the response loop.
         */
        MovieCard movieCard;
        private NavigationMenuCallback navigationMenuCallback;
        /**
         * Also used by the key handler to find the first row and the left column from an item's
         * flat index.
         */
        private static final int mNumberOfColumns = 7; //Number of movie cards per grid row

    /**
     * The same movieId fills both the id and the movieId fields, and the category argument is
     * stored as the card's genre.
     */
    private static MovieCard buildMovieInfo(int movieId, String category, String name, String desc,
                                            String duration, String videoUrl, String cardImageUrl, String wallpaper,
                                            String trailerUrl, String mediaType, String drmLicenseUrl) {
        MovieCard movie = new MovieCard();
        movie.setId(movieId);
        movie.setMovieId(movieId);
        movie.setType(CardModel.Type.MOVIE);
        movie.setTitle(name);
        movie.setDescription(desc);
        movie.setDuration(duration);
        movie.setGenre(category);
        movie.setPoster(cardImageUrl);
        movie.setBackgroundImageUrl(wallpaper);
        movie.setVideoUrl(videoUrl);
        movie.setTrailerUrl(trailerUrl);
        movie.setMediaType(mediaType);
        movie.setDrm(drmLicenseUrl);
        return movie;
    }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The selection listener reads mAdapter, and onNext writes into it, so the adapter
            // must exist before the listeners are set and before the request is sent.
            initAdapters();
            initListeners();
            getVodPremium();
        }

        private void initAdapters() {
            // The grid presenter sets the layout of seven columns, while CardPresenterSelector
            // picks how each card item is drawn.
            VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
            gridPresenter.setNumberOfColumns(mNumberOfColumns);
            setGridPresenter(gridPresenter);
            CardPresenterSelector cardPresenter = new CardPresenterSelector(getActivity());
            mAdapter = new ArrayObjectAdapter(cardPresenter);
            setAdapter(mAdapter);
        }

        public void getVodPremium()
        {
            // LinkedHashMap keeps the body's keys in insertion order: customer_id first, then
            // dongle_chip_id.
            HashMap<String, Object> jsonParams = new LinkedHashMap<>();
            jsonParams.put("customer_id", DongleSessionInfo.getInstance().getDongleCustomerId());
            jsonParams.put("dongle_chip_id", DongleSessionInfo.getInstance().getDongleChipId());
            MovieModel model = new MovieModel();
            // Created once per call and captured by the observer, so every card from this request
            // collects in this one list and model.
            ArrayList<MovieCard> videosList = new ArrayList<>();

            final String key = WmsURI.getWmsApiKey();
            // The request runs on the io scheduler, and its results are delivered on the Android
            // main thread, where the adapter can be changed.
            TiViConConnectApp.getWmsApiService().getVodPremium(key , jsonParams)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<MovieList>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            Log("RecordingSubscribed");

                        }

                        @Override
                        public void onNext(MovieList recordingListInfo) {
                            Log("RecordingNext");
                            // Each Movie from the response becomes one MovieCard; its poster
                            // becomes the card image and its wallpaper the background.
                            for (Movie movies : recordingListInfo.getMovies()) {
                                movieCard = buildMovieInfo(movies.getId(),
                                        movies.getGenre(), movies.getTitle(), movies.getDescription(),
                                        movies.getDuration(), movies.getVideoUrl(), movies.getPoster(),
                                        movies.getWallpaper(), movies.getTrailer(), movies.getMediaType(),movies.getDrm());
                                videosList.add(movieCard);
                            }
                            model.setVideos(videosList);

                            // Wraps the single model in a one-element array, so the loop below
                            // runs exactly once per response.
                            List<MovieModel> list = Collections.singletonList(model);
                            MovieModel[] wrapperRow = list.toArray(new MovieModel[0]);

                            for (final MovieModel oneMovie : wrapperRow) {
                                // Makes sure a list exists for the model's category before
                                // appending, so the get on the next line finds an entry.
                                if (!categoryVideosMap.containsKey(oneMovie.getCategory())) {
                                    categoryVideosMap.put(oneMovie.getCategory(), new ArrayList<>());
                                }
                                categoryVideosMap.get(oneMovie.getCategory()).addAll((oneMovie.getVideos()));
                                // Whatever the grid showed before is replaced by this response's
                                // cards.
                                mAdapter.setItems(oneMovie.getVideos(), null); //no diff callback, all items are replaced
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            // The error message goes to the debug log only; the user sees the
                            // empty-list string instead.
                            Log("RecordingError: " + e.getMessage());
                            Toast.makeText(DongleCheckActivity.dongleCtx, DongleCheckActivity.dongleCtx.getString(R.string.string_app_menu_list_is_empty), Toast.LENGTH_SHORT).show();
                            // Signals that data is ready even on failure, so the grid stops
                            // waiting; the navigation menu then opens so the user is not left on
                            // an empty grid.
                            notifyDataReady();
                            navigationMenuCallback.navMenuToggle(true);
                        }
                        @Override
                        public void onComplete() {
                            Log("RecordingCompleted");
                            // Focus runs only on completion. After onError the grid stays empty,
                            // a message is shown and the menu opens.
                            requestFocus();
                            // Called after requestFocus, so the grid is marked ready once the
                            // loaded cards can take focus.
                            notifyDataReady();
                        }
                    });
        }


        public final void setNavigationMenuCallback(NavigationMenuCallback navigationMenuCallback) {
            this.navigationMenuCallback = navigationMenuCallback;
        }

        private void initListeners() {
            setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder,
                                          Row row) {
                    // Only MovieCard items shown in an ImageCardView start playback; any other
                    // click is ignored.
                    boolean itemCastType = item instanceof MovieCard;
                    if (itemCastType) {

                        if (!(itemCastType)) return;

                        if (!(viewHolder.view instanceof ImageCardView)) {
                            return;
                        }

                        MovieCard VodMovie = (MovieCard) item;

                        MediaMetaData metaData = new MediaMetaData();

                        metaData.setmMediaId(VodMovie.getMovieId());
                        metaData.setMediaSourcePath(VodMovie.getVideoUrl());
                        metaData.setMediaTitle(VodMovie.getTitle());
                        // The movie description is carried in the metadata's artist name field.
                        metaData.setMediaArtistName(VodMovie.getDescription());
                        metaData.setmMediaGenre(VodMovie.getGenre());
                        metaData.setMediaAlbumArtUrl(VodMovie.getPoster());
                        metaData.setMediaType(VodMovie.getMediaType());
                        metaData.setDrm(VodMovie.getDrm());

                        Intent intent;
                        // A media type containing "youtube" selects the YouTube player, and
                        // anything else goes to ExoPlayer; the extra key is the name of the
                        // activity that receives it.
                        if (VodMovie.getMediaType().contains("youtube")) {
                            intent = new Intent(getActivity(), YouTubePlayerActivity.class);
                            intent.putExtra("YouTubePlayerActivity", metaData);
                        } else {
                            intent = new Intent(getActivity(), ExoPlayerActivity.class);
                            intent.putExtra("ExoPlayerActivity", metaData);
                        }

                        // The video URL is also set as the intent's data URI, in addition to being
                        // in the metadata extra.
                        intent.setData(Uri.parse(metaData.getMediaSourcePath()));
                        getActivity().startActivity(intent);
                    }
                }
            });

            setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                @Override
                public void onItemSelected(final Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    // Flat position in the grid. With 7 columns, index 9 is row 1, column 2 (9 / 7
                    // = 1, 9 % 7 = 2).
                    final int indexOfItem = mAdapter.indexOf(item);
                    int maxIndexOfItem = mAdapter.size() - 1;

                    // When the adapter has no items, a message is shown and the navigation menu
                    // opens.
                    if (mAdapter.size() == 0) {
                        Toast.makeText(DongleCheckActivity.dongleCtx, R.string.string_app_menu_list_is_empty, Toast.LENGTH_SHORT).show();
                        navigationMenuCallback.navMenuToggle(true);
                    }

                    if (viewHolder != null) {
                        // A new key listener is attached on each selection and captures that
                        // item's index, so the key rules below use the position of the currently
                        // selected card.
                        viewHolder.view.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_BACK:
                                            // Opens the menu but still returns false, so the back
                                            // key goes on to its default handling.
                                            navigationMenuCallback.navMenuToggle(true);
                                            break;
                                        case KeyEvent.KEYCODE_DPAD_UP:
                                            // Indexes 0 to 6 are the first row. Returning true
                                            // consumes the up key there, e.g. at index 3, so focus
                                            // cannot move out above the grid.
                                            if (indexOfItem < mNumberOfColumns) {
                                                return true;
                                            }
                                            break;
                                        case KeyEvent.KEYCODE_DPAD_LEFT:
                                            // Indexes 0, 7, 14 and so on are the left column. For
                                            // example, 14 % 7 == 0, so pressing left at index 14
                                            // opens the menu, while the event still goes on to
                                            // default handling.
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
         * TAG and the message are joined with no separator, so output reads like
         * "VodPremiumFragmentRecordingNext".
         */
        private void Log(String s){
            if(DEBUG) {
                System.out.println(TAG + s);
            }
        }
    }
