/*
 * Builds a leanback home screen of card rows and routes clicks on those cards to the player,
 * store, browser or detail screens. Each resume clears the channel lists, installs a fresh rows
 * adapter and starts a chain of loaders: an optional news fetch, then the apps row, favourite
 * channels, recently watched and most watched. Each loader appends its row on the main thread and
 * then starts the next, so rows keep that order. The generation counter is bumped on pause, and
 * each posted step compares it with the value it captured, so a chain begun before a pause stops
 * adding rows. A key listener on the selected card opens or closes the navigation menu at the
 * grid's edges.
 */
package com.android.tv.torroza.ui.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.interfaces.NavigationMenuCallback;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.apps.helpers.AppDataManage;
import com.android.tv.torroza.ui.apps.model.AppCard;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.menu.WebViewActivity;
import com.android.tv.torroza.ui.models.CardListRow;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.models.CardRow;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.ui.presenters.CardPresenterSelector;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.vod.tv.activity.MovieDetailViewActivity;
import com.android.tv.torroza.ui.vod.tv.model.Movie;
import com.android.tv.torroza.ui.vod.tv.model.MovieCard;
import com.android.tv.torroza.ui.vod.tv.model.NewsData;
import com.android.tv.torroza.ui.vod.tv.model.NewsRequest;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.wms.ApplicationMonitoring;
import com.android.tv.torroza.wms.WmsURI;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * With news enabled the grid reads top to bottom as one row per non-empty news section, then "Your
 * Apps", then the favourite, recently watched and most watched channel rows; the channel rows
 * appear only when their lists are non-empty.
 */
public class NewUiHomeFragment extends RowsSupportFragment {

    private static final String TAG = NewUiHomeFragment.class.getSimpleName();
    private ArrayObjectAdapter mRowsAdapter;
    private NavigationMenuCallback navigationMenuCallback;
    private final boolean DEBUG = false;
    /**
     * Shared by every loader: a step sets it and its posted callback reads it back. This holds
     * because the next step starts only from that callback, so two steps never overlap.
     */
    CardRow cardRow;
    String title = "";
    /**
     * A single thread, so the row-building tasks it is given run one at a time in the order they
     * are submitted.
     */
    private final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so despite its name everything posted here runs on the UI thread,
     * where the rows adapter is changed.
     */
    private final Handler bgHandler = new Handler(Looper.getMainLooper());
    private Disposable mNewsDisposable;
    /**
     * Each loader captures this value when it starts and drops its result if the value has changed
     * by the time its callback runs.
     */
    private int mLoadGeneration;
    /**
     * The channel, favourite and recent lists are cleared on every resume. The favourite list is
     * only appended to, so clearing it is what stops favourites from doubling on the next visit.
     */
    ArrayList<ChannelCard> list_channels = new ArrayList<>();
    ArrayList<ChannelCard> recently_list_channels = new ArrayList<>();
    ArrayList<ChannelCard> watched_channel_list = new ArrayList<>();
    ArrayList<ChannelCard> fav_list_channels = new ArrayList<>();
    DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    private AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

    /**
     * Listeners are installed at construction, before any view or adapter exists, and they stay
     * for the fragment's lifetime.
     */
    public NewUiHomeFragment() {
        Log("NewUiHomeFragment");
        initListeners();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fixed top padding of 110 pixels pushes the first row below whatever the host activity
        // draws above the grid.
        getVerticalGridView().setPadding(0, 110, 0, 0);
        selectFirstItem();
    }

    /**
     * The card is typed SIDE_INFO so the click handler opens it in the movie detail screen.
     * addHomeCard passes the movie's poster as bgImage and its wallpaper as postImage, so the
     * poster and background fields end up holding the poster and wallpaper respectively.
     */
    private static MovieCard buildMovieInfo(int movieId, String category, String title, String description, String duration, String videoUrl, String bgImage, String postImage, String trailer, String mediaType, String drm) {
        MovieCard movie = new MovieCard();
        movie.setId(movieId);
        movie.setMovieId(movieId);
        movie.setType(CardModel.Type.SIDE_INFO);
        movie.setTitle(title);
        movie.setDescription(description);
        movie.setDuration(duration);
        movie.setGenre(category);
        movie.setPoster(bgImage);
        movie.setBackgroundImageUrl(postImage);
        movie.setVideoUrl(videoUrl);
        movie.setTrailerUrl(trailer);
        movie.setMediaType(mediaType);
        movie.setDrm(drm);
        return movie;
    }

    private void initListeners() {
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // The item and row positions are captured when the card is selected, and the key
            // listener below keeps those values until the next selection replaces it.
            int selectedItemIndex = ((ArrayObjectAdapter) ((CardListRow) row).getAdapter()).indexOf(item);
            int selectedRowIndex = getSelectedPosition();
            if (itemViewHolder != null) {
                // A new key listener is attached on every selection, replacing the previous one on
                // that card view.
                itemViewHolder.view.setOnKeyListener((view, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            // Only on the first card of a row does LEFT open the menu. The event
                            // is still not consumed, so the grid also handles it.
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                if (selectedItemIndex == 0) {
                                    navigationMenuCallback.navMenuToggle(true);
                                }
                                break;
                            // Consuming DOWN on the last row keeps focus from leaving the grid.
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                if (selectedRowIndex == mRowsAdapter.size() - 1)
                                    return true;
                                break;
                            // UP on the first row closes the menu and is consumed, so focus does
                            // not move away from the grid.
                            case KeyEvent.KEYCODE_DPAD_UP:
                                if (selectedRowIndex == 0) {
                                    navigationMenuCallback.navMenuToggle(false);
                                    return true;
                                }
                                break;
                            // BACK opens the menu but returns false, so the activity still
                            // receives the key.
                            case KeyEvent.KEYCODE_BACK:
                                navigationMenuCallback.navMenuToggle(true);
                                break;
                        }

                    }
                    return false;
                });
            }


        });

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            CardModel cardModel = (CardModel) item;
            switch (cardModel.getType()) {
                case ADVERT:
                    final String url = cardModel.getmUrlToSite();
                    if (!url.isEmpty()) {
                        final String correctedUrl;
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            correctedUrl = "http://" + url; // Ensure URL has http or https
                        } else {
                            correctedUrl = url;
                        }
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", correctedUrl);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.string_app_home_fragment_advert_is_not_available, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WATCHED_CH:
                case CHANNEL:
                case RECENTLY:
                    // All three channel card types take the same path. sendSwitchChannelBroadcast
                    // uses the card type to choose which bouquet name to store.
                    ChannelCard channelCard = (ChannelCard) item;
                    sendSwitchChannelBroadcast(channelCard);
                    break;
                case APPLICATION:
                    AppCard appItem = (AppCard) item;
                    // The data directory doubles as a marker. "NOT_INSTALLED" sends the user to
                    // the store page for the package, and "LIVETV" opens the built-in player.
                    if (appItem.getDataDir().equals("NOT_INSTALLED")) {
                        try {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appItem.getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(getActivity(), R.string.string_app_menu_home_apps_install_fail, Toast.LENGTH_SHORT).show();
                        }
                    } else if (appItem.getDataDir().equals("LIVETV")) {
                        // The connectivity check applies only when adverts are enabled for the
                        // session and the show-ads setting is on. In every other case live TV
                        // opens directly.
                        if (mDongleSessionInfo.isAdvertEnabled()) {
                            if (mAppSettings.isShowAds()) {
                                if (NetworkUtils.isNetworkOnline()) {
                                    clickLiveTv();
                                } else {
                                    Toast.makeText(DongleCheckActivity.dongleCtx, "No Internet connection...", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                clickLiveTv();
                            }
                        } else {
                            clickLiveTv();
                        }
                    } else {
                        // The leanback launcher intent is tried first and the ordinary launch
                        // intent second. Usage data is reported only when one of them exists and
                        // the app is actually started.
                        Intent i = getContext().getPackageManager().getLeanbackLaunchIntentForPackage(appItem.getPackageName());
                        Intent tvIntent = getContext().getPackageManager().getLaunchIntentForPackage(appItem.getPackageName());
                        if (null != i) {
                            ApplicationMonitoring.sendApplicationData(appItem);
                            getActivity().startActivity(i);
                        } else if (null != tvIntent) {
                            ApplicationMonitoring.sendApplicationData(appItem);
                            getActivity().startActivity(tvIntent);
                        } else {
                            Toast.makeText(getActivity(), R.string.string_app_menu_home_apps_run_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case SIDE_INFO:
                    // The instanceof check matters because addHomeCard produces a plain CardModel
                    // for adverts, and only MovieCard is passed as the "card" extra.
                    if (cardModel instanceof MovieCard) {
                        MovieCard movie = (MovieCard) cardModel;
                        Intent intent = new Intent(getActivity().getBaseContext(), MovieDetailViewActivity.class);
                        intent.putExtra("card", movie);
                        startActivity(intent);
                    }
                    break;
                default:
                    // Any type not handled above shows the card title followed by a "not ready"
                    // message.
                    Toast.makeText(getActivity(), cardModel.getTitle() + getString(R.string.string_app_home_settings_fragment_is_not_ready_yet), Toast.LENGTH_SHORT).show();
                    break;
            }
        });
    }

    public final void selectFirstItem() {
        // Selects row 0 and item 0 of that row, scrolling smoothly. The holder is null when the
        // row has not yet been laid out.
        setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(0) {
            @Override
            public void run(Presenter.ViewHolder h) {
                super.run(h);
                if (h != null) {
                    // Focus is requested 10 ms later instead of at once, so the request comes
                    // after the selection has settled the view.
                    h.view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            h.view.requestFocus();
                        }
                    }, 10);
                }
            }
        });
    }


    public final void setNavigationMenuCallback(NavigationMenuCallback navigationMenuCallback) {
        this.navigationMenuCallback = navigationMenuCallback;
    }

    /**
     * A presenter selector picks each card's presenter. The returned CardListRow keeps the source
     * CardRow next to its adapter, and the key listener casts every row to that type.
     */
    private ListRow createCardRow(CardRow cardRow) {
        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        ArrayObjectAdapter cardRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);

        // The cards are copied into the row adapter here, so later changes to the source list do
        // not alter a row that has already been added.
        for (CardModel card : cardRow.getCards()) {
            cardRowAdapter.add(card);
        }
        HeaderItem headerItem = new HeaderItem(cardRow.getTitle());
        return new CardListRow(headerItem, cardRowAdapter, cardRow);
    }

    private void initAdapters() {
        final ListRowPresenter rowPresenter = new ListRowPresenter();
        // Each row shows a single horizontal line of cards.
        rowPresenter.setNumRows(1);
        // A new adapter on every resume drops the rows built on the previous visit, so reloading
        // never duplicates them.
        mRowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The lists are emptied before the loaders run because the favourite loader appends to its
        // list instead of replacing it.
        list_channels.clear();
        fav_list_channels.clear();
        recently_list_channels.clear();
        // Without a news menu the chain starts directly at the apps row.
        if (mDongleSessionInfo.hasNewsMenu()) {
            getNews();
        } else {
            getApplicationListAsync();
        }
        // Creating the adapter after starting the loaders is still in time, because they add rows
        // only from later main-thread callbacks that cannot run until this method returns.
        initAdapters();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rows from the chain started by the last resume are dropped from here on.
        mLoadGeneration++;
        if (mNewsDisposable != null) {
            mNewsDisposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After shutdown the executor accepts no new tasks, while tasks already queued still run.
        bgExecutor.shutdown();
    }

    public void getNews() {
        List<CardModel> mCardModels = new ArrayList<>();
        // A LinkedHashMap keeps the request body fields in insertion order: customer id first,
        // then chip id.
        HashMap<String, Object> obj = new LinkedHashMap<String, Object>();
        obj.put("customer_id", DongleSessionInfo.getInstance().getDongleCustomerId());
        obj.put("dongle_chip_id", DongleSessionInfo.getInstance().getDongleChipId());

        String authHeader = WmsURI.getWmsApiKey();

        Observable<NewsRequest> call = TiViConConnectApp.getWmsApiService().getNews(authHeader, obj);

        // The request runs on the IO scheduler and its callbacks arrive on the main thread, where
        // the adapter can be changed.
        call.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<NewsRequest>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("getNewsSubscribed");
                        // Kept so that onPause can dispose the subscription. After that no more
                        // callbacks arrive, so the chain does not continue past this step.
                        mNewsDisposable = d;
                    }

                    @Override
                    public void onNext(NewsRequest newsRequest) {
                        Log("getNewsNext");
                        // Each news section becomes at most one row titled with that section's
                        // title. A section whose cards all fail to convert adds nothing.
                        for (NewsData newsData : newsRequest.getData()) {
                            title = newsData.getTitle();

                            // addHomeCard returns null for any type other than "MOV" or "ADVERT",
                            // and such cards are skipped.
                            for (Movie card : newsData.getCards()) {
                                CardModel mNow = addHomeCard(card);
                                if (mNow != null)
                                    mCardModels.add(mNow);
                            }
                            if (!mCardModels.isEmpty()) {
                                cardRow = new CardRow();
                                cardRow.setmTitle(title);
                                cardRow.setmCards(mCardModels);

                                mRowsAdapter.add(createCardRow(cardRow));
                                // The one list is reused for every section. Clearing it is safe
                                // because createCardRow has already copied the cards into the
                                // row's adapter.
                                mCardModels.clear();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("getNewsError: " + e.getMessage());
                        // A failed fetch falls through to the apps row, so the rest of the home
                        // screen still loads.
                        getApplicationListAsync();
                    }

                    @Override
                    public void onComplete() {
                        Log("getNewsCompleted" + mRowsAdapter.size());
                        // On success the chain continues once every section has arrived, so the
                        // news rows always sit above the apps row.
                        getApplicationListAsync();

                    }
                });

    }

    /**
     * Converts one news entry. A "MOV" entry becomes a movie card, an "ADVERT" entry becomes an
     * advert card, and any other type yields null.
     */
    private CardModel addHomeCard(Movie movie) {
        CardModel mAdd = new CardModel();

        String type = movie.getType();
        if (type.equals("MOV")) {
            int movieId = movie.getId();
            String category = movie.getGenre();
            String title = movie.getTitle();
            String description = movie.getDescription();
            String duration = movie.getDuration();
            String videoUrl = movie.getVideoUrl();
            String bgImageUrl = movie.getPoster();
            String postImageUrl = movie.getWallpaper();
            String trailer = movie.getTrailer();
            String mediaType = movie.getMediaType();
            String drm = movie.getDrm();
            MovieCard xxx = buildMovieInfo(movieId, category, title, description, duration, videoUrl, bgImageUrl, postImageUrl, trailer, mediaType, drm);
            return xxx;

        } else if (type.equals("ADVERT")) {
            String title = movie.getTitle();
            String description = movie.getDescription();
            String localImageResource = movie.getLocalImageResource();
            String extraText = movie.getExtraText();
            String urlToSite = movie.getUrlToSite();

            // For this branch valueOf("ADVERT") always resolves to the ADVERT type, which the
            // click handler matches to open the advert's site.
            mAdd.setType(CardModel.Type.valueOf(type));
            mAdd.setTitle(title);
            mAdd.setDescription(description);
            mAdd.setExtraText(extraText);
            mAdd.setLocalImageResource(localImageResource);
            mAdd.setmUrlToSite(urlToSite);

            return mAdd;
        }
        return null;
    }

    /**
     * Uses the context held by DongleCheckActivity, not this fragment's context, to read the
     * launchable app list.
     */
    private List<CardModel> createApplicationsRow() {
        AppDataManage appDataManage = new AppDataManage(DongleCheckActivity.dongleCtx);
        ArrayList<AppCard> applicationList = appDataManage.getLaunchAppList();
        return new ArrayList<CardModel>(applicationList);
    }

    /**
     * The first step of the non-news chain. The app list is read on the background executor
     * because it queries the package manager.
     */
    public void getApplicationListAsync() {
        Log("===== getApplicationListAsync");
        // Captured before any work starts. If onPause runs while the list is being built, the
        // posted step sees a different value and stops the chain.
        final int generation = mLoadGeneration;
        bgExecutor.execute(() -> {
            Log("getApplicationListAsync.execute");
            final List<CardModel> rCards = createApplicationsRow();
            cardRow = new CardRow();
            cardRow.setmTitle("Your Apps");
            cardRow.setmCards(rCards);

            bgHandler.post(() -> {
                Log("getApplicationListAsync.post");
                if (generation != mLoadGeneration) return;
                mRowsAdapter.add(createCardRow(cardRow));
                // Selection goes back to the first row as soon as the apps row lands. When news
                // rows were added first, that first row is a news row.
                setSelectedPosition(0);
                // Favourites load only after the apps row is in place, which keeps the row order
                // fixed.
                getFavChListAsync();
            });
        });
    }

    private void clickLiveTv() {
        // The player opens only when the database holds at least one channel. Otherwise the user
        // is offered a channel scan.
        if (ChannelsAndProgramsDBHandler.getInstance().getChannelListCount() > 0) {
            try {
                Intent intent = new Intent(getActivity(), VlcVideoPlayerActivity.class);
                // NO_HISTORY keeps the player out of the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("VLC_CURRENT_CHANNEL", mAppSettings.getLastChannel());
                getActivity().startActivityForResult(intent, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            displayOpenScanMenu();
        }

    }

    private void displayOpenScanMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.string_app_channel_grid_fragment_channel_list_is_empty);
        builder.setMessage(R.string.string_app_channel_grid_fragment_channel_scan);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), ChannelSearchActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.show();

        // Focus goes to "No" by default, so a stray confirm press does not start a scan.
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNegative.requestFocus();
    }

    /**
     * The full TV channel list is read from the database on the calling thread, which is the main
     * thread inside the apps step's callback. Only channels flagged as favourite (flag equal to 1)
     * are appended.
     */
    private List<CardModel> createFavChRow() {
        list_channels = ChannelListManager.getInstance().getChannelListFromDatabase("TV");

        for (ChannelCard item : list_channels) {
            if (item.getIsFav() == 1) {
                fav_list_channels.add(item);
            }
        }
        return new ArrayList<CardModel>(fav_list_channels);

    }

    public void getFavChListAsync() {
        Log("===== getFavChListAsync");
        final int generation = mLoadGeneration;
        // The rows are computed before the hand-off. Only building the CardRow happens on the
        // executor.
        final List<CardModel> rCards = createFavChRow();
        bgExecutor.execute(() -> {
            Log("getFavChListAsync.execute");
            if (!rCards.isEmpty()) {
                cardRow = new CardRow();
                cardRow.setmTitle("Your Fav Channel List");
                cardRow.setmCards(rCards);

                bgHandler.post(() -> {
                    Log("getFavChListAsync.post");
                    if (generation != mLoadGeneration) return;
                    mRowsAdapter.add(createCardRow(cardRow));
                    getRecentlyListAsync();
                });
            } else {
                // An empty favourite list still posts back to the main thread so that the recently
                // watched step runs. The chain does not stop here.
                bgHandler.post(() -> {
                    if (generation != mLoadGeneration) return;
                    getRecentlyListAsync();
                });
            }
        });
    }

    /**
     * Stores bouquet id 0 and a bouquet name that matches the row the card came from: recent cards
     * give the recently watched name, watched cards give the most watched name, and all other
     * channel cards give "FAV". It then starts the player on that channel.
     */
    private void sendSwitchChannelBroadcast(ChannelCard channelCard) {
        // A local settings instance is used here, separate from the field of the same name.
        AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());
        mAppSettings.setLastBouquetId(0);
        if (channelCard.getType() == CardModel.Type.RECENTLY) {
            mAppSettings.setLastBouquetName("Recently Watched Channels");
        } else if (channelCard.getType() == CardModel.Type.WATCHED_CH) {
            mAppSettings.setLastBouquetName("Most Watched Channels");
        } else {
            mAppSettings.setLastBouquetName("FAV");
        }
        Intent intent = new Intent(getActivity(), VlcVideoPlayerActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running player instance instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("VLC_CURRENT_CHANNEL", channelCard);
        getActivity().startActivityForResult(intent, 0);
    }

    /**
     * Replaces the recent list with whatever the settings currently store, so it always reflects
     * the last saved history.
     */
    private List<CardModel> createRecentlyChRow() {
        recently_list_channels = mAppSettings.getRecentChannels();
        return new ArrayList<CardModel>(recently_list_channels);
    }

    public void getRecentlyListAsync() {
        final List<CardModel> rCards = createRecentlyChRow();
        Log("===== getRecentlyListAsync" + rCards.size());
        final int generation = mLoadGeneration;
        // With no recent channels the chain moves straight on to most watched, on the calling
        // thread, without using the executor.
        if (!rCards.isEmpty()) {
            bgExecutor.execute(() -> {
                if (!rCards.isEmpty()) {
                    Log("getRecentlyListAsync.execute");
                    cardRow = new CardRow();
                    cardRow.setmTitle("Recently Watched Channels");
                    cardRow.setmCards(rCards);

                    bgHandler.post(() -> {
                        Log("getRecentlyListAsync.post");
                        if (generation != mLoadGeneration) return;
                        mRowsAdapter.add(createCardRow(cardRow));
                        getMostWatchedChannelListAsync();
                    });
                } else {
                    getMostWatchedChannelListAsync();
                }
            });
        } else {
            getMostWatchedChannelListAsync();
        }
    }

    /**
     * Replaces the watched list with the stored one, the same way the recent list is read.
     */
    private List<CardModel> createMostWatchedChannelsRow() {
        watched_channel_list = mAppSettings.getWatchedChannels();
        return new ArrayList<CardModel>(watched_channel_list);
    }

    /**
     * The final step. When the list is empty it returns without adding a row, which ends the
     * chain.
     */
    public void getMostWatchedChannelListAsync() {
        final List<CardModel> rCards = createMostWatchedChannelsRow();
        Log("===== getMostWatchedChannelListAsync" + rCards.size());
        final int generation = mLoadGeneration;
        // No generation check is made before the work is queued. The posted callback still drops
        // the row if a pause has happened since.
        if (!rCards.isEmpty()) {
            bgExecutor.execute(() -> {
                Log("getMostWatchedChannelListAsync.execute");
                cardRow = new CardRow();
                cardRow.setmTitle("Most Watched Channels");
                cardRow.setmCards(rCards);

                bgHandler.post(() -> {
                    Log("getMostWatchedChannelListAsync.post");
                    if (generation != mLoadGeneration) return;
                    mRowsAdapter.add(createCardRow(cardRow));
                });
            });
        }

    }

    private void Log(String text) {
    }
}
