/*
 * Shows the guide for one channel, in one of two layouts chosen by Utils.isTv. On TV it hands the
 * intent extras to a SingleEpgListFragment. On other devices it shows a transparent overlay whose
 * RecyclerView lists the channel's events, scrolled to the one airing now. Those events come
 * either from the WMS web service by channel name or from EPGHelper by prog_idx. The last created
 * instance and its context are published in static fields and cleared in onDestroy only if they
 * still point to that instance. VlcVideoPlayerActivity's isShortEpgOnScreen flag tracks whether
 * the mobile overlay is visible.
 */
package com.android.tv.torroza.ui.epg;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.channel.adapter.SingleEpgListAdapter;
import com.android.tv.torroza.ui.BaseFragmentActivity;
import com.android.tv.torroza.ui.epg.ServiceModels.EPGInfo;
import com.android.tv.torroza.ui.epg.ServiceModels.Program;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.epg.fragments.SingleEpgListFragment;
import com.android.tv.torroza.ui.epg.misc.EPGHelper;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.utils.TimeUtils;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

import java.util.ArrayList;
import java.util.List;

public class SingleEpgListActivity extends BaseFragmentActivity {

    private static final String TAG = "SingleEpgListActivity";
    private static final boolean DEBUG = false;

    public static Context singleEpgListCtx;
    /**
     * Filled by the web-service callback; getEventFromService returns this same object, so
     * eventArrayList sees the events once the response arrives.
     */
    private final ArrayList<EPGEvent> epgEvents = new ArrayList<>();
    /**
     * Static, so it is shared across instances; getEventList clears whatever list it last pointed
     * to before reassigning it.
     */
    private static List<EPGEvent> eventArrayList = new ArrayList<>();
    /**
     * Overwritten with the programs of the latest web-service response.
     */
    private static List<Program> programs = new ArrayList<>();

    static SingleEpgListActivity activitySingleEpg;
    private int currentProgIdxSelection = 0;
    private String channelName = "";
    private Activity singleEpgListAct;
    private RecyclerView rvSingleEpg;

    private EPGHelper mEpgListManager;
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

    /**
     * Returns the most recently created instance, or null once that instance was destroyed and no
     * newer one exists.
     */
    public static synchronized SingleEpgListActivity getInstance() {
        return activitySingleEpg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getInstance already returns this instance during
        // base-class creation.
        activitySingleEpg = this;
        super.onCreate(savedInstanceState);
        if (Utils.isTv(this)) {
            setTheme(R.style.Theme_CreTV_LeanbackPreferences);
            setContentView(R.layout.activity_single_epg_list);

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Fragment fragment = new SingleEpgListFragment();
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.cardsFragment, fragment).commit();
                // Clears the player's isGettingEpgNow flag once the fragment transaction is
                // committed.
                VlcVideoPlayerActivity.isGettingEpgNow = false;
            } else {
                finish();
            }
        } else {
            setTheme(R.style.AppTransparent);
            setContentView(R.layout.mobile_activity_single_epg_list);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            VlcVideoPlayerActivity.isShortEpgOnScreen = true;
            mEpgListManager = EPGHelper.getInstance();
            singleEpgListCtx = this;

            singleEpgListAct = this;
            View viewSingleEpg = findViewById(R.id.viewSingleEpg);
            rvSingleEpg = findViewById(R.id.rvSingleEpg);

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // getInt returns 0 when the progIdx extra is absent.
                currentProgIdxSelection = bundle.getInt("progIdx");
                channelName = bundle.getString("channelName");
            } else {
                // finish() does not end onCreate, so with no extras getEventList still runs with
                // progIdx 0 and an empty channel name.
                finish();
            }

            getEventList();

            viewSingleEpg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log("onViewClick");
                    singleEpgListAct.finish();
                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log("onKeyDown keyCode: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            setResult(1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In XMLTV mode the returned list starts empty and setupAdapter runs from the network
     * callback. Otherwise events come synchronously from EPGHelper and the adapter is built at
     * once.
     */
    private void getEventList() {
        eventArrayList.clear();
        if (mDongleSessionInfo.isUseXMLTVEpg()) {
            eventArrayList = getEventFromService(channelName);

        } else {
            eventArrayList = mEpgListManager.getEventList(currentProgIdxSelection);
            setupAdapter();
        }

    }

    private void Log(String msg) {
    }

    @Override
    public void onBackPressed() {
        Log("onBackPress");
        if (!Utils.isTv(this)) singleEpgListAct.finish();
    }

    private void setupAdapter() {
        // An empty list gets a single "not available" card, so the overlay always has at least one
        // row.
        if (eventArrayList.size() <= 0) {
            EPGEvent epgEvent = new EPGEvent();
            epgEvent.setTitle(getString(R.string.string_app_epg_list_fragment_epg_is_not_available));
            epgEvent.setType(CardModel.Type.EPG);
            eventArrayList.add(epgEvent);
        }

        // The current-event index serves both as the adapter's selection and as the initial scroll
        // position.
        SingleEpgListAdapter adapter = new SingleEpgListAdapter(eventArrayList, R.layout.mobile_short_epg_list_card, checkSelection());
        adapter.notifyDataSetChanged();
        LinearLayoutManager llm = new LinearLayoutManager(singleEpgListCtx, LinearLayoutManager.VERTICAL, false);
        rvSingleEpg.setLayoutManager(llm);
        rvSingleEpg.scrollToPosition(checkSelection());
        rvSingleEpg.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once paused, the mobile overlay no longer counts as on screen.
        if (!Utils.isTv(this)) VlcVideoPlayerActivity.isShortEpgOnScreen = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if they still point here, since a newer instance may already have replaced
        // them.
        if (activitySingleEpg == this) activitySingleEpg = null;
        if (singleEpgListCtx == this) singleEpgListCtx = null;
        if (!Utils.isTv(this)) VlcVideoPlayerActivity.isShortEpgOnScreen = false;
    }

    /**
     * Returns the index of the first event whose start and end enclose the TV clock's current
     * time, with both bounds inclusive; with no such event it returns the list size. Example: at
     * 19:00, events 18:00–19:00 and 19:00–20:00 select index 0, because the first match wins.
     */
    private int checkSelection() {
        long currentTime = TvTime.getTime(); // Get the current time in milliseconds
        int selection = 0;

        for (EPGEvent event : eventArrayList) {
            long startTime = event.getStartTimeUtcMillis();
            long endTime = event.getEndTimeUtcMillis();

            if (startTime <= currentTime && endTime >= currentTime) {
                // The current event corresponds to the current time
                Log("selection" + selection);
                break;
            }

            selection++; // Increment the index for the next event
        }

        return selection;
    }


    /**
     * Returns epgEvents at once, before any response. The callback fills that same list and then
     * builds the adapter; on error the adapter is built from whatever the list holds.
     */
    private ArrayList<EPGEvent> getEventFromService(String channelName) {
        long startDate = System.currentTimeMillis();
        // The bounds are formatted with TimeUtils and parsed back to timestamps. Fifteen days is
        // 1,296,000,000 ms, which still fits in an int.
        String startDateStr = TimeUtils.convertTimeStampToDateYYYYMMdd(startDate - 15 * 24 * 60 * 60 * 1000); // 15 days before
        String endDateStr = TimeUtils.convertTimeStampToDateYYYYMMdd(startDate + 15 * 24 * 60 * 60 * 1000); // 15 days after
        long selectedDateStartL = TimeUtils.convertDateYYYYMMddToTimestamp(startDateStr);
        long selectedDateEndL = TimeUtils.convertDateYYYYMMddToTimestamp(endDateStr);
        // Posts to the WMS epg endpoint with the API key header, and with the dongle chip id and
        // the channel name as query parameters; the response is parsed into EPGInfo.
        ANRequest getRequest = AndroidNetworking.post(WmsURI.getUrlWmsApi() + "epg")
                .addHeaders("X-Api-Key", WmsURI.WMS_API_KEY)
                .addQueryParameter("dongle_chip_id", mDongleSessionInfo.getDongleChipId())
                .addQueryParameter("channel_name", String.valueOf(channelName))
                .build();
        getRequest.getAsObject(EPGInfo.class, new ParsedRequestListener<EPGInfo>() {
            @Override
            public void onResponse(EPGInfo epgInfo) {
                Log("onResponse" + epgInfo.getPrograms().size());
                programs = epgInfo.getPrograms();

                for (Program program : programs) {
                    Log("program: " + program.toString());
                    // Program times arrive in seconds and are scaled to milliseconds. A program is
                    // kept only if it starts at or after the lower bound and ends at or before the
                    // upper one.
                    if (program.getStartTime() * 1000L >= selectedDateStartL && program.getEndTime() * 1000L <= selectedDateEndL) {
                        long start = program.getStartTime() * 1000L;
                        long end = program.getEndTime() * 1000L;
                        long duration = end - start;

                        EPGEvent epgEvent = new EPGEvent();
                        epgEvent.setTitle(program.getTitle());
                        epgEvent.setEventId(program.getId());
                        epgEvent.setStartTimeUtcMillis(start);
                        epgEvent.setEndTimeUtcMillis(end);
                        epgEvent.setDurTimeUtcMillis(duration);
                        epgEvent.setLongDescription(program.getDescription());
                        epgEvent.setTimerStatusPass(true);
                        epgEvent.setType(CardModel.Type.EPG);
                        // These events get no prog_idx or ts_id, unlike the ones built from XML.
                        epgEvents.add(epgEvent);
                    }
                }
                setupAdapter();
            }

            @Override
            public void onError(ANError anError) {
                Log("onError" + anError.getMessage());
                setupAdapter();
            }
        });
        return epgEvents;
    }
}
