/*
 * Loads the VOD catalogue from the WMS API and shows it as a searchable grid of five columns.
 * onCreateView shows a loading spinner, binds the grid and the search view, starts getVod, and
 * forwards each query change to the adapter's filter. getVod sends the dongle's customer id and
 * chip id, turns each returned Movie into a MovieCard with buildMovieInfo, and on the main thread
 * puts the collected cards into a new VodAdapter and removes the spinner. The subscription is
 * stored in vodDisposable and disposed in onDestroyView, which stops any further callbacks once
 * the view is gone.
 */
package com.android.tv.torroza.tv2smartMobile.vod.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.MobileMainMenuFragment;
import com.android.tv.torroza.tv2smartMobile.vod.adapter.VodAdapter;
import com.android.tv.torroza.ui.menu.SpinnerFragment;
import com.android.tv.torroza.ui.models.CardModel;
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

public class MobileVodFragment extends Fragment {
    /**
     * Groups the loaded cards by their MovieModel category, and onNext appends each batch to it.
     */
    private final Map<String, List<MovieCard>> categoryVideosMap = new HashMap<>();
    /**
     * Span count of the grid layout manager, which puts five cards in each row.
     */
    private static final int COLUMNS = 5;
    private final boolean DEBUG = false;
    private final String TAG = "MobileVodFragment";

    /**
     * Static so that MobileVodActivity can collapse it on the back key. It holds the view of the
     * most recently created instance of this fragment.
     */
    public static SearchView sv_vod_search;

    private VodAdapter vodAdapter;
    MovieCard movieCard;
    View generalView;
    RecyclerView vodRecyclerView;
    private SpinnerFragment spinnerFragment;
    private Disposable vodDisposable;

    /**
     * Copies the raw movie fields into a MovieCard. id fills both id and movieId, format is stored
     * as the duration, cardImageUrl becomes the poster, backgroundImageUrl becomes the wallpaper,
     * and the type is always MOVIE.
     */
    private static MovieCard buildMovieInfo(int id, String genre, String title, String description, String format,
                                            String uri, String cardImageUrl, String backgroundImageUrl, String uriTrailer, String mediaType, String drm) {
        MovieCard movieCard = new MovieCard();

        movieCard.setId(id);
        movieCard.setMovieId(id);
        movieCard.setType(CardModel.Type.MOVIE);
        movieCard.setTitle(title);
        movieCard.setDescription(description);
        movieCard.setDuration(format);
        movieCard.setGenre(genre);
        movieCard.setPoster(cardImageUrl);
        movieCard.setWallpaper(backgroundImageUrl);
        movieCard.setVideoUrl(uri);
        movieCard.setTrailerUrl(uriTrailer);
        movieCard.setMediaType(mediaType);
        movieCard.setDrm(drm);
        return movieCard;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View movieFragmentView = inflater.inflate(R.layout.mobile_vod_fragment, container, false);
        // Every time this fragment builds its view, it makes the main menu's settings icon visible
        // through a static field of MobileMainMenuFragment.
        MobileMainMenuFragment.imgSettings.setVisibility(View.VISIBLE);
        generalView = movieFragmentView;
        // The spinner goes up before the request starts; onNext or onError takes it down.
        showSpinner();
        vodRecyclerView = (RecyclerView) generalView.findViewById(R.id.rvVodChannels);
        sv_vod_search = (SearchView) generalView.findViewById(R.id.sv_vod_search);
        // getVod is called only after vodRecyclerView is bound, because onNext sets the adapter on
        // it.
        getVod();
        sv_vod_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView perform its default submit action, because
                // filtering already happens on each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The adapter exists only once the VOD list has been loaded
                if (vodAdapter != null) {
                    vodAdapter.getFilter().filter(query);
                }
                return false;
            }
        });
        return movieFragmentView;
    }



    public void getVod() {
        // The two request parameters are kept in insertion order: customer_id first, then
        // dongle_chip_id.
        final HashMap<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("customer_id", DongleSessionInfo.getInstance().getDongleCustomerId());
        parameters.put("dongle_chip_id", DongleSessionInfo.getInstance().getDongleChipId());

        String url = WmsURI.getWmsApiKey();
        final MovieModel videoRows = new MovieModel();
        // Created once per getVod call and shared by every onNext, so if the stream emits more
        // than once, the cards build up in this one list.
        final List<MovieCard> movieCards = new ArrayList<>();
        // subscribeOn runs the request on an IO thread, and observeOn delivers the callbacks on
        // the main thread, where onNext can touch the views.
        TiViConConnectApp.getWmsApiService().getVod(url, parameters)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<MovieList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        vodDisposable = d;
                        Log("MovieSubscribed");
                    }

                    @Override
                    public void onNext(MovieList vod) {
                        Log("MovieNext");
                        for (Movie movie : vod.getMovies()) {
                            // The movieCard field is overwritten on each pass, so after the loop
                            // it holds the last movie's card.
                            movieCard = buildMovieInfo(movie.getId(), movie.getGenre(), movie.getTitle(),
                                    movie.getDescription(), movie.getDuration(), movie.getVideoUrl(), movie.getPoster(), movie.getWallpaper(),
                                    movie.getTrailer(), movie.getMediaType(), movie.getDrm());
                            movieCards.add(movieCard);

                        }
                        videoRows.setVideos(movieCards);
                        // The array has exactly one element, videoRows, so this loop body runs
                        // once per onNext.
                        for (MovieModel media : Collections.singletonList(videoRows).toArray(new MovieModel[0])) {
                            // The list for a category is created the first time that category is
                            // seen, and later batches are appended to it.
                            if (!categoryVideosMap.containsKey(media.getCategory())) {
                                categoryVideosMap.put(media.getCategory(), new ArrayList<>());
                            }
                            hideSpinner();
                            categoryVideosMap.get(media.getCategory()).addAll(media.getVideos());
                            // The adapter gets the video list itself, and its filter later clears
                            // and refills that list in place.
                            vodAdapter = new VodAdapter(media.getVideos(), R.layout.mobile_movie_card, getContext());
                            vodRecyclerView.setAdapter(vodAdapter);
                            // A new five-column grid layout manager is set on each onNext,
                            // together with the new adapter.
                            RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(getContext(), COLUMNS);
                            vodRecyclerView.setLayoutManager(gridLayoutManager);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("MovieError: " + e.getMessage());
                        // On error the spinner is removed and the grid stays empty, and no retry
                        // is made.
                        hideSpinner();
                    }

                    @Override
                    public void onComplete() {
                        Log("MovieCompleted");
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // vodDisposable is null until onSubscribe has run.
        if (vodDisposable != null) {
            vodDisposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * A spinner is added to fragMain only when this instance has not created one yet. The
     * reference is kept so that hideSpinner can remove that same fragment. Any exception from
     * building or committing the transaction is caught and logged only when DEBUG is on.
     */
    private void showSpinner(){
        Log("showLoadingSpinner");
        try{
            if(spinnerFragment == null){
                spinnerFragment = new SpinnerFragment();
                MobileMainMenuFragment.manager.beginTransaction().add(R.id.fragMain, spinnerFragment).commit();
            }
        }
        catch (Exception ex){
            Log("ShowSpinnerError: " + ex.getMessage());
        }

    }

    private void hideSpinner(){
        Log("hideLoadingSpinner");
        try{
            // The spinnerFragment reference is not cleared after removal, so a later showSpinner
            // on the same instance adds no new spinner.
            MobileMainMenuFragment.manager.beginTransaction().remove(spinnerFragment).commit();
        }
        catch (Exception ex){
            Log("HideSpinnerError: " + ex.getMessage());
        }
    }

    /**
     * Messages go to android.util.Log under TAG only when DEBUG is true.
     */
    private void Log(String Message){
        if(DEBUG){
            Log.d(TAG, Message);
        }
    }
}
