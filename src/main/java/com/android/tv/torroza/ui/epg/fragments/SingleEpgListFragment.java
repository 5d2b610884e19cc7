/*
 * Shows one channel's programme guide as a single-column Leanback grid of EPGEvent cards and, when
 * a card is clicked, broadcasts that event to the video player and finishes the activity. onCreate
 * reads the arguments and then builds the grid. About 100 ms later createRows fills it from one of
 * two sources: the in-memory EPGHelper cache by programme index or, when XMLTV EPG is enabled, an
 * asynchronous server request whose callback fills it instead. After filling, checkSelection moves
 * the selection to the programme airing at TvTime's current time.
 */
package com.android.tv.torroza.ui.epg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.epg.EpgRow;
import com.android.tv.torroza.ui.epg.ServiceModels.EPGInfo;
import com.android.tv.torroza.ui.epg.ServiceModels.Program;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.epg.misc.EPGHelper;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.ui.presenters.CardPresenterSelector;
import com.android.tv.torroza.utils.TimeUtils;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleEpgListFragment extends VerticalGridFragment {

    private static final int COLUMNS = 1;
    private static final int ZOOM_FACTOR = 2;
    private static final boolean DEBUG = false;
    private static final String TAG = SingleEpgListFragment.class.getSimpleName();
    /**
     * The server callback fills this list. getEventFromService returns this same object, so
     * eventArrayList sees these events when setupUI runs.
     */
    private final ArrayList<EPGEvent> epgEvents = new ArrayList<>();
    /**
     * Programme index from the arguments; in the non-XMLTV path it picks this channel's events out
     * of EPGHelper.
     */
    private int currentProgIdxSelection = 0;
    private ArrayObjectAdapter mAdapter;
    private EPGHelper mEpgListManager;
    private String channelName = "";

    // xmltv 전용
    private int tp_id = 0;
    /**
     * tp_id and s_id are used only as parameters of the server EPG request.
     */
    private int s_id = 0;

    /**
     * Static, so every instance of this fragment shares it; it holds whatever list createRows last
     * assigned.
     */
    private static List<EPGEvent> eventArrayList = new ArrayList<>();
    /**
     * Static copy of the programme list from the last server response.
     */
    private static List<Program> programs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEpgListManager = EPGHelper.getInstance();
        getOption();
        setupRowAdapter();
    }


    /**
     * Bundle returns 0 for a missing int key and null for a missing channelName; with no arguments
     * at all the field defaults stay.
     */
    private void getOption() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentProgIdxSelection = bundle.getInt("progIdx");
            channelName = bundle.getString("channelName");

            tp_id = bundle.getInt("tpId");
            s_id = bundle.getInt("sId");
        }
    }

    private void setupRowAdapter() {
        VerticalGridPresenter verticalGridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        verticalGridPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(verticalGridPresenter);

        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(mAdapter);

        // Every clicked item is cast to EPGEvent, including the placeholder card that setupUI adds
        // when no events exist.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {

            final EPGEvent epgEvent = (EPGEvent) item;
            sendMessage(epgEvent.getEventId(),
                    epgEvent.getProgIdx(),
                    epgEvent);
            getActivity().finish();
        });

        // The entrance transition is prepared before any rows exist and started after createRows,
        // 100 ms later through a Handler on the calling thread. In the XMLTV path the rows arrive
        // later through the request callback.
        prepareEntranceTransition();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createRows();
                startEntranceTransition();
            }
        }, 100);

    }

    private void createRows() {
        // The static list is cleared before it is replaced. In the XMLTV path the replacement is
        // still empty and fills only when the response arrives, so setupUI is called from the
        // callback instead of here.
        eventArrayList.clear();
        if (DongleSessionInfo.getInstance().isUseXMLTVEpg()) {
            eventArrayList = getEventFromService(channelName, tp_id, s_id);
        } else {
            eventArrayList = mEpgListManager.getEventList(currentProgIdxSelection);
            setupUI();
        }
    }

    private void setupUI() {
        if (!isAdded()) return; // the request ended after the user left this screen
        Log("eventArrayList.size() = " + eventArrayList.size());
        final EpgRow epgRow = new EpgRow();
        if (!eventArrayList.isEmpty()) {
            epgRow.setmCards(eventArrayList);

            // Inserted at index 0, ahead of anything already in the adapter.
            mAdapter.addAll(0, epgRow.getCards());

            checkSelection();
        } else {
            // For making sure the list is not empty and avoid having the empty look.
            EPGEvent epgEvent = new EPGEvent();
            epgEvent.setTitle(getString(R.string.string_app_epg_list_fragment_epg_is_not_available));
            epgEvent.setType(CardModel.Type.EPG);
            epgRow.setmCards(Collections.singletonList(epgEvent));
            mAdapter.addAll(0, epgRow.getCards());

        }
    }

    private void sendMessage(int eventID, int progIdx, EPGEvent epgEvent) {
        Intent intent = new Intent("CMD_VIDEO_PLAYER_MENU");
        intent.putExtra("CMD", "CMD_PLAYER_EXT_EPG");
        intent.putExtra("PARA1", eventID);
        intent.putExtra("PARA2", progIdx);
        intent.putExtra("PARA3", epgEvent);
        Utils.sendLocalAppBroadCast(intent);
    }

    private ArrayList<EPGEvent> getEventFromService(String channelName, int tp_id, int s_id){

        final long today = System.currentTimeMillis();
        // The window reaches 15 days either side of now; each bound becomes a date string and then
        // a millisecond timestamp for the filter below.
        String startDay = TimeUtils.convertTimeStampToDateYYYYMMdd(today - 15 * 24 * 60 * 60 * 1000L); // 15 days before now
        String endDay = TimeUtils.convertTimeStampToDateYYYYMMdd(today + 15 * 24 * 60 * 60 * 1000L); // 15 days after now
        // Date to milliseconds
        final long start = TimeUtils.convertDateYYYYMMddToTimestamp(startDay);
        final long end = TimeUtils.convertDateYYYYMMddToTimestamp(endDay);

        ANRequest request = AndroidNetworking.post(WmsURI.getUrlWmsApi() + "epg")
                .addHeaders("X-Api-Key", WmsURI.WMS_API_KEY)
                .addQueryParameter("dongle_chip_id", DongleSessionInfo.getInstance().getDongleChipId())
                .addQueryParameter("channel_name", String.valueOf(channelName))
                .addQueryParameter("tp_id", String.valueOf(tp_id))
                .addQueryParameter("s_id", String.valueOf(s_id))
                .build();
        ParsedRequestListener<EPGInfo> listener = new ParsedRequestListener<EPGInfo>() {
            @Override
            public void onResponse(EPGInfo epgInfo) {
                Log("onResponse" + epgInfo.getPrograms().size());
                programs = epgInfo.getPrograms();
                for (Program program : programs) {
                    Log("program: " + program.toString());
                    // Program times are in seconds. A programme is kept only if it both starts and
                    // ends inside the window, so one running past either bound is dropped.
                    if (program.getStartTime() * 1000L >= start && program.getEndTime() * 1000L <= end) {
                        long startMilCurrent = program.getStartTime() * 1000L;
                        long endMilCurrent = program.getEndTime() * 1000L;
                        EPGEvent epgEvent = new EPGEvent();
                        epgEvent.setTitle(program.getTitle());
                        epgEvent.setEventId(program.getId());
                        epgEvent.setStartTimeUtcMillis(startMilCurrent);
                        epgEvent.setEndTimeUtcMillis(endMilCurrent);
                        epgEvent.setDurTimeUtcMillis(endMilCurrent - startMilCurrent);
                        epgEvent.setLongDescription(program.getDescription());
                        epgEvent.setTimerStatusPass(true);
                        epgEvent.setType(CardModel.Type.EPG);
                        epgEvents.add(epgEvent);
                    }
                }
                checkSelection();
                setupUI();
                // Cleared after setupUI because eventArrayList points at this list; the next
                // response starts from empty.
                epgEvents.clear();
            }

            @Override
            public void onError(ANError anError) {
                Log("onError" + anError.getMessage());
                // On failure eventArrayList is still the empty list, so setupUI shows the
                // not-available card.
                setupUI();
            }
        };
        request.getAsObject(EPGInfo.class, listener);

        // Returned before the request completes, so the caller receives an empty list that the
        // callback fills later.
        return epgEvents;
    }

    /**
     * Selects the first event whose start and end enclose the current time, inclusive at both
     * ends. With back-to-back events 10:00–11:00 and 11:00–12:00 at exactly 11:00, index 0 wins.
     * If no event matches, the selection is left unchanged.
     */
    private void checkSelection() {

        long currentTime = TvTime.getTime();
        int position = 0;
        for (EPGEvent card : eventArrayList) {
            if (card.getStartTimeUtcMillis() <= currentTime && card.getEndTimeUtcMillis() >= currentTime) {
                setSelectedPosition(position);
                break;
            }
            position++;
        }
    }

    /**
     * Writes only when DEBUG is true, which it is not here, so these calls produce no output.
     */
    private static void Log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

}
