/*
 * Fetches news sections from the WMS service and turns them into leanback card rows, one per
 * section that yields at least one card. onCreate installs an empty single-line row adapter and
 * starts the request. Results arrive on the main thread and are appended to that adapter; the
 * subscription handle is kept in a field so onDestroy can dispose it. The click and selection
 * listeners are registered in the constructor. They read the navigation callback only when a key
 * arrives, so setNavigationMenuCallback may be called at any time after construction.
 */
package com.android.tv.torroza.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.models.CardListRow;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.models.CardRow;
import com.android.tv.torroza.ui.presenters.CardPresenterSelector;
import com.android.tv.torroza.ui.vod.tv.activity.MovieDetailViewActivity;
import com.android.tv.torroza.ui.vod.tv.model.Movie;
import com.android.tv.torroza.ui.vod.tv.model.MovieCard;
import com.android.tv.torroza.ui.vod.tv.model.NewsData;
import com.android.tv.torroza.ui.vod.tv.model.NewsRequest;
import com.android.tv.torroza.wms.WmsURI;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * News screen of the TV main menu: one row per news section from WMS news/get-all. Movie cards
 * open the movie details, advert cards open their site.
 */
public class NewsFragment extends RowsSupportFragment {

    private static final String TAG = NewsFragment.class.getSimpleName();
    /**
     * With this false, Log prints nothing; switch it to true to get the request traces in logcat.
     */
    private static final boolean DEBUG = false;

    /**
     * Null until setNavigationMenuCallback is called; SideMenuKeys skips the side-menu toggle
     * while it is null.
     */
    private NavigationMenuCallback navigationMenuCallback;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Assigned in onSubscribe and disposed in onDestroy, so a response that lands after the
     * fragment is destroyed does not touch mRowsAdapter.
     */
    private Disposable mNewsRequest;

    public NewsFragment() {
        // Registering here, before onCreate, works because the selection lambda reads
        // navigationMenuCallback only when a key event comes.
        initListeners();
    }

    public final void setNavigationMenuCallback(NavigationMenuCallback navigationMenuCallback) {
        this.navigationMenuCallback = navigationMenuCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListRowPresenter rowPresenter = new ListRowPresenter();
        // One line of cards per row; the rows themselves stack vertically.
        rowPresenter.setNumRows(1);
        mRowsAdapter = new ArrayObjectAdapter(rowPresenter);
        // The adapter is attached while still empty, so rows appended later by the request's
        // onNext show up without another setAdapter.
        setAdapter(mRowsAdapter);
        getNews();
    }

    @Override
    public void onDestroy() {
        // Guards against the handle never having been assigned; disposing cancels a request still
        // in flight.
        if (mNewsRequest != null) {
            mNewsRequest.dispose();
        }
        super.onDestroy();
    }

    private void getNews() {
        // A LinkedHashMap iterates in insertion order, so customer_id comes before dongle_chip_id
        // when the map is walked.
        HashMap<String, Object> obj = new LinkedHashMap<>();
        obj.put("customer_id", DongleSessionInfo.getInstance().getDongleCustomerId());
        obj.put("dongle_chip_id", DongleSessionInfo.getInstance().getDongleChipId());

        // subscribeOn(io) runs the network call off the main thread, and observeOn(mainThread)
        // delivers onNext, onError and onComplete on the main thread, which the adapter updates
        // require.
        TiViConConnectApp.getWmsApiService().getNews(WmsURI.getWmsApiKey(), obj)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<NewsRequest>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mNewsRequest = d;
                    }

                    @Override
                    public void onNext(NewsRequest newsRequest) {
                        // Sections become rows in the order the response lists them. For example,
                        // a section holding "MOV", "ADVERT" and "SER" items yields a row of two
                        // cards, because createNewsCard returns null for "SER".
                        for (NewsData newsData : newsRequest.getData()) {
                            List<CardModel> cards = new ArrayList<>();
                            for (Movie movie : newsData.getCards()) {
                                CardModel card = createNewsCard(movie);
                                if (card != null) {
                                    cards.add(card);
                                }
                            }
                            // A section with no usable cards adds no row.
                            if (!cards.isEmpty()) {
                                CardRow cardRow = new CardRow();
                                cardRow.setmTitle(newsData.getTitle());
                                cardRow.setmCards(cards);
                                mRowsAdapter.add(createCardRow(cardRow));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logged, so a failed request leaves the screen with no rows and no
                        // message to the user.
                        Log("getNews error: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Reports how many rows were added, which can be fewer than the number of
                        // sections.
                        Log("getNews rows: " + mRowsAdapter.size());
                    }
                });
    }

    /**
     * "MOV" gives a movie card, "ADVERT" an advert card; any other type gives null.
     */
    private CardModel createNewsCard(Movie movie) {
        String type = movie.getType();
        // The comparison is case-sensitive and calling equals on the literal tolerates a null
        // type, which falls through to return null.
        if ("MOV".equals(type)) {
            MovieCard card = new MovieCard();
            card.setId(movie.getId());
            // The same movie id goes into both the card id and the movie id.
            card.setMovieId(movie.getId());
            // SIDE_INFO makes CardPresenterSelector pick the side-info presenter for movie cards.
            card.setType(CardModel.Type.SIDE_INFO);
            card.setTitle(movie.getTitle());
            card.setDescription(movie.getDescription());
            card.setDuration(movie.getDuration());
            card.setGenre(movie.getGenre());
            card.setPoster(movie.getPoster());
            card.setBackgroundImageUrl(movie.getWallpaper());
            card.setVideoUrl(movie.getVideoUrl());
            card.setTrailerUrl(movie.getTrailer());
            card.setMediaType(movie.getMediaType());
            card.setDrm(movie.getDrm());
            return card;
        } else if ("ADVERT".equals(type)) {
            // A plain CardModel, not a MovieCard, so the click handler's instanceof test sends it
            // to the ADVERT branch.
            CardModel card = new CardModel();
            card.setType(CardModel.Type.ADVERT);
            card.setTitle(movie.getTitle());
            card.setDescription(movie.getDescription());
            card.setExtraText(movie.getExtraText());
            card.setLocalImageResource(movie.getLocalImageResource());
            card.setmUrlToSite(movie.getUrlToSite());
            return card;
        }
        return null;
    }

    private CardListRow createCardRow(CardRow cardRow) {
        // Each row gets its own adapter and presenter selector, so each card is drawn by the
        // presenter for its Type.
        ArrayObjectAdapter cardRowAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
        for (CardModel card : cardRow.getCards()) {
            cardRowAdapter.add(card);
        }
        // The CardListRow keeps the source CardRow next to its adapter; SideMenuKeys casts rows to
        // CardListRow to find a card's index.
        return new CardListRow(new HeaderItem(cardRow.getTitle()), cardRowAdapter, cardRow);
    }

    private void initListeners() {
        setOnItemViewSelectedListener(SideMenuKeys.openSideMenu(() -> navigationMenuCallback));

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // Every item these rows hold is a CardModel, so the cast holds for any click.
            CardModel cardModel = (CardModel) item;
            if (cardModel instanceof MovieCard) {
                Intent intent = new Intent(getActivity(), MovieDetailViewActivity.class);
                intent.putExtra("card", (MovieCard) cardModel);
                startActivity(intent);
            } else if (cardModel.getType() == CardModel.Type.ADVERT) {
                String url = cardModel.getmUrlToSite();
                if (url != null && !url.isEmpty()) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    // Shown when the advert's site URL is null or empty, for example when the
                    // service sends no site.
                    Toast.makeText(getActivity(), R.string.string_app_home_fragment_advert_is_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Every trace goes through this method, so DEBUG silences all of them at once.
     */
    private static void Log(String msg) {
        if (DEBUG) {
            android.util.Log.d(TAG, msg);
        }
    }
}
