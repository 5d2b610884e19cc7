/*
 * Keeps a banner advert on screen refreshed from a background Android service. onCreate starts a
 * Timer that fires after 1 second and then every 7 seconds. On each tick it hides the banner when
 * ads are disabled, shows a built-in demo banner when offline, and otherwise asks the backend for
 * a random banner. A fetched banner is reported as an impression and drawn into static views held
 * by DongleCheckActivity on TV or MobileMainMenuFragment elsewhere, with click handlers that
 * report a click and open the link in WebViewActivity. Ticks run on the timer thread, so each view
 * change is posted to the main thread, and onDestroy hides the banner and cancels the timer,
 * posted callbacks and pending banner requests.
 */
package com.android.tv.torroza.ads;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.ads.Models.EventStatus;
import com.android.tv.torroza.ads.Models.RandomAd;
import com.android.tv.torroza.ads.Models.RandomAdData;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.MobileMainMenuFragment;
import com.android.tv.torroza.ui.menu.WebViewActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.GlideApp;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BannerAdService extends Service {
    /**
     * Milliseconds before the first tick; with the 7000 ms interval below, ticks land at about 1
     * s, 8 s, 15 s and so on.
     */
    private static final int initialDelay = 1000;
    private static Activity actContext;
    /**
     * Last banner returned by the backend: onNext overwrites it and onComplete reads it, while the
     * offline branch builds its own local object instead.
     */
    RandomAdData randomAdData = new RandomAdData();

    private static final int interval = 7000;
    /**
     * Created with the service, which Android instantiates on the main thread, so work posted here
     * runs where views may be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Turns off every message sent through the Log helper below.
     */
    private final boolean DEBUG = false;
    private final String TAG = "BannerAdService";
    private Timer checkServiceTimer = null;
    /**
     * Holds only in-flight banner fetches so onDestroy can cancel them; statistics calls are not
     * added.
     */
    private final CompositeDisposable bannerRequests = new CompositeDisposable();

    public BannerAdService() {
    }

    public static void setActContext(Activity mContext) {
        actContext = mContext;
    }

    /**
     * Both static helpers use DongleCheckActivity.dongleCtx as the context, so that activity must
     * have set it first.
     */
    public static void stopService() {
        Intent mIntent = new Intent(DongleCheckActivity.dongleCtx, BannerAdService.class);
        DongleCheckActivity.dongleCtx.stopService(mIntent);
    }

    public static void startService() {
        Intent mIntent = new Intent(DongleCheckActivity.dongleCtx, BannerAdService.class);
        DongleCheckActivity.dongleCtx.startService(mIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A fresh service instance has no timer yet, so on a normal start the else branch creates
        // one.
        if (checkServiceTimer != null) {
            checkServiceTimer.cancel();
        } else {
            checkServiceTimer = new Timer();
        }
        // Fixed-rate scheduling means a delayed tick is followed by catch-up ticks rather than
        // shifting the whole schedule.
        checkServiceTimer.scheduleAtFixedRate(new MessageTimer(), initialDelay, interval);
    }

    /**
     * Runs on the Timer's own background thread, so it never touches views directly.
     */
    class MessageTimer extends TimerTask {
        /**
         * Settings are queried on every tick, so a change to the ads or connectivity flags takes
         * effect within one interval.
         */
        AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

        public void run() {
            if(mAppSettings.isShowAds()) {
                if(mAppSettings.isInternetConnectivity()){
                    if (DEBUG) Log.d(TAG, "Call API in the Timer");
                    // The fetch is started from the main thread; the request itself still runs on
                    // the io scheduler.
                    handler.post(() -> getRandomBanner());
                }else{
                    // Offline: show a local demo banner instead
                    RandomAdData randomAdData = new RandomAdData(
                            999999,
                            "banner",
                            "Demo banner", "Demo",
                            "https://www.vendor.example/en/solutions/nexgen", R.drawable.ic_demo_ads, R.drawable.ic_demo_ads);
                    // Offline banners are drawn without an impression report, and the device type
                    // picks TV or mobile views.
                    if (Utils.isTv(DongleCheckActivity.dongleCtx))
                        handler.post(() -> viewAtvAdUpdate(randomAdData));
                    else
                        handler.post(() -> viewMobileAdUpdate(randomAdData));
                }
            }else{
                Log("Ads are disabled on the backend so hide them and not call API");
                // A separate main-looper handler, so onDestroy's removeCallbacksAndMessages does
                // not cancel this 100 ms delayed hide.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> hideBannerAdverts(), 100);
            }

        }
    }

    public void getRandomBanner(){

        HashMap<String, Object> AdParams = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the request parameters are serialized in the
        // order they are put.
        AdParams.put("dongle_chip_id", DongleSessionInfo.getInstance().getDongleChipId());

        String accessToken = WmsURI.getWmsApiKey();

        // subscribeOn moves the network call to the io pool and observeOn delivers every callback
        // on the main thread, which lets them change views.
        TiViConConnectApp.getWmsApiService().getRandomBanner(accessToken, AdParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<RandomAd>() {
            private Disposable request;

            @Override
            public void onSubscribe(Disposable d) {
                Log("RandomAdSubscribed");
                // Kept so the terminal callbacks can remove just this request from the composite;
                // delete drops it without disposing it.
                request = d;
                bannerRequests.add(d);
            }

            @Override
            public void onNext(RandomAd randomAd) {
                Log("RandomAdNext" + randomAd.getData());
                randomAdData = randomAd.getData();
                // A reply with no data hides the banner, and the null left in the field makes
                // onComplete skip drawing.
                if(randomAdData == null){
                    hideBannerAdverts();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log("RandomAdError: "+e.getMessage());
                bannerRequests.delete(request);
                // After an error onComplete is not called, so nothing is drawn or counted and the
                // banner stays hidden until a later tick succeeds.
                hideBannerAdverts();
            }

            @Override
            public void onComplete() {

                Log("RandomAdCompleted");
                bannerRequests.delete(request);
                if(randomAdData != null){
                    // An impression is sent once per successful fetch, before the views change, so
                    // a steady backend gets one report about every 7 seconds.
                    getAdStatistics(randomAdData.getId(), randomAdData.getClickUrl(),"impression");

                    // Banners of type banner_admob are counted but not drawn by this service.
                    if(!randomAdData.getType().equals("banner_admob")){
                        if (Utils.isTv(DongleCheckActivity.dongleCtx))
                            viewAtvAdUpdate(randomAdData);
                        else
                            viewMobileAdUpdate(randomAdData);
                    }
                }
            }
        });

    }

    /**
     * Only the shared context is null-checked; GONE also frees the banner's layout space.
     */
    private void hideBannerAdverts(){
        if(DongleCheckActivity.dongleCtx != null) {
            if (Utils.isTv(DongleCheckActivity.dongleCtx)) {

                DongleCheckActivity.rlCustomAd.setVisibility(View.GONE);

            } else {
                MobileMainMenuFragment.rlCustomAd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The ad arrives as a parameter, so the listeners below capture this ad and not the field that
     * later ticks overwrite.
     */
    private void viewAtvAdUpdate(RandomAdData randomAdData){
        DongleCheckActivity.rlCustomAd.setVisibility(View.VISIBLE);
        DongleCheckActivity.txtTitle.setText(randomAdData.getTitle());
        DongleCheckActivity.txtDesc.setText(randomAdData.getDescription());

        if(randomAdData.getType().equals("banner_admob")){
            DongleCheckActivity.btnClick.setVisibility(View.INVISIBLE);
        }

        // Tapping the image first reports a click, then opens the link, or shows a toast when the
        // link is empty.
        DongleCheckActivity.imgViewAd.setOnClickListener(v -> {
            getAdStatistics(randomAdData.getId(), randomAdData.getClickUrl(),"clicked");
            String click_url = randomAdData.getClickUrl();
            if(!click_url.isEmpty()){
                if(!click_url.startsWith("http://") && !click_url.startsWith("https://"))
                    click_url = "http://" + click_url;
                Intent mIntent = new Intent(DongleCheckActivity.dongleCtx, WebViewActivity.class);
                // Needed because the activity is started from a Service context, which has no task
                // of its own.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("url", click_url);
                startActivity(mIntent);
            }else{
                Toast.makeText(DongleCheckActivity.dongleCtx, R.string.string_app_home_fragment_advert_is_not_available, Toast.LENGTH_SHORT).show();
            }

        });

        // Loads the leaderboard image and falls back to the full banner when it fails; for the
        // demo banner both are the same drawable.
        GlideApp
                .with(this)
                .load(randomAdData.getLeaderboard())
                .fitCenter()
                .error(randomAdData.getFullBanner())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(DongleCheckActivity.imgViewAd);
        if(!Utils.isTv(DongleCheckActivity.dongleCtx)){
            DongleCheckActivity.btnExit.setVisibility(View.VISIBLE);
            DongleCheckActivity.btnClick.setVisibility(View.VISIBLE);
        }
        DongleCheckActivity.btnExit.setOnClickListener(v -> {

            // INVISIBLE hides the banner but keeps its space, and the next successful tick makes
            // it visible again.
            DongleCheckActivity.rlCustomAd.setVisibility(View.INVISIBLE);

        });
        // The click button repeats the image's behaviour, reporting a click and opening the same
        // link.
        DongleCheckActivity.btnClick.setOnClickListener(v -> {
            getAdStatistics(randomAdData.getId(), randomAdData.getClickUrl(),"clicked");
            String click_url = randomAdData.getClickUrl();
            if(!click_url.isEmpty()){
                if(!click_url.startsWith("http://") && !click_url.startsWith("https://"))
                    click_url = "http://" + click_url;
                Intent mIntent = new Intent(DongleCheckActivity.dongleCtx, WebViewActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("url", click_url);
                startActivity(mIntent);
            }else{
                Toast.makeText(DongleCheckActivity.dongleCtx, R.string.string_app_home_fragment_advert_is_not_available, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Same steps as the TV variant, aimed at the static views of MobileMainMenuFragment.
     */
    private void viewMobileAdUpdate(RandomAdData randomAdData){
        MobileMainMenuFragment.rlCustomAd.setVisibility(View.VISIBLE);
        MobileMainMenuFragment.txtTitle.setText(randomAdData.getTitle());
        MobileMainMenuFragment.txtDesc.setText(randomAdData.getDescription());

        if(randomAdData.getType().equals("banner_admob")){
            MobileMainMenuFragment.btnClick.setVisibility(View.INVISIBLE);

        }
        MobileMainMenuFragment.imgViewAd.setOnClickListener(v -> {
            getAdStatistics(randomAdData.getId(), randomAdData.getClickUrl(),"clicked");
            String click_url = randomAdData.getClickUrl();
            if(!click_url.isEmpty()){
                if(!click_url.startsWith("http://") && !click_url.startsWith("https://"))
                    click_url = "http://" + click_url;
                Intent mIntent = new Intent(DongleCheckActivity.dongleCtx, WebViewActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("url", click_url);
                startActivity(mIntent);
            }else{
                Toast.makeText(DongleCheckActivity.dongleCtx, R.string.string_app_home_fragment_advert_is_not_available, Toast.LENGTH_SHORT).show();
            }

        });

        GlideApp
                .with(this)
                .load(randomAdData.getLeaderboard())
                .fitCenter()
                .error(randomAdData.getFullBanner())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(MobileMainMenuFragment.imgViewAd);
        // On non-TV devices the exit and click buttons are made visible after every update.
        if(!Utils.isTv(DongleCheckActivity.dongleCtx)){
            MobileMainMenuFragment.btnExit.setVisibility(View.VISIBLE);
            MobileMainMenuFragment.btnClick.setVisibility(View.VISIBLE);
        }
        MobileMainMenuFragment.btnExit.setOnClickListener(v -> {

            MobileMainMenuFragment.rlCustomAd.setVisibility(View.INVISIBLE);

        });
        MobileMainMenuFragment.btnClick.setOnClickListener(v -> {
            getAdStatistics(randomAdData.getId(), randomAdData.getClickUrl(),"clicked");
            String click_url = randomAdData.getClickUrl();
            if(!click_url.isEmpty()){
                if(!click_url.startsWith("http://") && !click_url.startsWith("https://"))
                    click_url = "http://" + click_url;
                Intent mIntent = new Intent(DongleCheckActivity.dongleCtx, WebViewActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("url", click_url);
                startActivity(mIntent);
            }else{
                Toast.makeText(DongleCheckActivity.dongleCtx, R.string.string_app_home_fragment_advert_is_not_available, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Sends one statistics event, either "impression" or "clicked", and ignores the result apart
     * from debug logging; the request is not tracked, so onDestroy cannot cancel it.
     */
    public void getAdStatistics(Integer adId, String clickUrl, String eventType){

        HashMap<String, Object> AdParams = new LinkedHashMap<>();
        AdParams.put("dongle_chip_id", DongleSessionInfo.getInstance().getDongleChipId());
        AdParams.put("advert_id", adId);
        AdParams.put("event_type", eventType);
        AdParams.put("click_url", clickUrl);


        String accessToken = WmsURI.getWmsApiKey();

        TiViConConnectApp.getWmsApiService().getEvent(accessToken, AdParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Observer<EventStatus>() {
            @Override
            public void onSubscribe(Disposable d) {
                Log("getEventSubscribed");
            }

            @Override
            public void onNext(EventStatus eventStatus) {
                Log("getEventNext" + eventStatus.getStatus() + " " + eventStatus.getMessage());
            }

            @Override
            public void onError(Throwable e) {
                Log("getEventError: "+e.getMessage());
            }

            @Override
            public void onComplete() {
                Log("getEventCompleted");

            }
        });

    }

    /**
     * Method and class names live in separate namespaces, so Log.d inside this helper still calls
     * android.util.Log.
     */
    private void Log(String message) {
        if (DEBUG) Log.d(TAG, "" + message);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through startService.
        return null;
    }

    /**
     * cancel stops future ticks and purge drops the cancelled task; nulling the field lets a later
     * onCreate build a new timer.
     */
    private void stopTimer() {
        if (checkServiceTimer != null) {
            checkServiceTimer.cancel();
            checkServiceTimer.purge();
            checkServiceTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is hidden first, then the timer stops, then already-posted updates are
        // removed so none redraw it, and pending fetches are disposed so their callbacks never
        // fire.
        hideBannerAdverts();
        stopTimer();
        handler.removeCallbacksAndMessages(null);
        bannerRequests.dispose();
    }
}
