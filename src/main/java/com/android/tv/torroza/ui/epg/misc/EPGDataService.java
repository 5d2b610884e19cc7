/*
 * Builds insertion-ordered maps from an EPGChannel to its guide events for the guide screens. Two
 * entry points take events from the in-memory EPGHelper cache by programme index and mark those
 * that have a stored reminder. The XMLTV entry point instead requests upcoming programmes from the
 * server and returns a list that the response callback fills later. That callback turns programmes
 * into events and inserts No Program fillers for gaps of a minute or more. It also moves past
 * start times up to the current half hour. Channel logos come from the WMS field or the image URL,
 * depending on the session setting.
 */
package com.android.tv.torroza.ui.epg.misc;

import android.util.Log;

import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.epg.ServiceModels.EPGInfo;
import com.android.tv.torroza.ui.epg.ServiceModels.Program;
import com.android.tv.torroza.ui.epg.domain.EPGChannel;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.TimeUtils;
import com.android.tv.torroza.wms.WmsURI;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EPGDataService {


    /**
     * Sent unchanged as the minute_window parameter of the future EPG request.
     */
    private static final int EPG_MINUTE_WINDOW = 21600;
    private static final boolean DEBUG = false;
    private static final String TAG = EPGDataService.class.getSimpleName();
    /**
     * Set to the ChannelListManager instance on every getEpgData call.
     */
    private static ChannelListManager mTvDataBaseManager;


    /**
     * Walks the TV channels from the database in their returned order, and the LinkedHashMap keeps
     * that order for the guide rows. Each channel's events come from loadDateList by programme
     * index.
     */
    public static Map<EPGChannel, List<EPGEvent>> getEpgData() {
        Log("getEpgData");

        final Map<EPGChannel, List<EPGEvent>> epgDataMap = new LinkedHashMap<>();

        ChannelListManager manager = ChannelListManager.getInstance();
        mTvDataBaseManager = manager;

        List<ChannelCard> channelList = manager.getChannelListFromDatabase("TV");
        for (final ChannelCard channel : channelList) {
            String imgUrl;

            if (DongleSessionInfo.getInstance().isUseWMSChannelList()) {
                imgUrl = channel.getChLogo();
            } else {
                imgUrl = channel.getImageUrl();
            }

            final EPGChannel epgChannel = new EPGChannel(
                    null,
                    imgUrl,
                    channel.getChName(),
                    Long.toString(channel.getLcn()));

            final List<EPGEvent> epgEvents = loadDateList(channel.getProgIdx());
            epgDataMap.put(epgChannel, epgEvents);
        }

        return epgDataMap;
    }

    public static Map<EPGChannel, List<EPGEvent>> getEpgDataPerChannel(List<ChannelCard> channelList, int channelPosition) {

        Log("getEpgDataPerChannel");
        final Map<EPGChannel, List<EPGEvent>> epgDataMap = new LinkedHashMap<>();

        // -1 falls back to the first channel; any other index outside the list makes List.get
        // throw.
        if (channelPosition == -1) {
            channelPosition = 0;
        }

        final ChannelCard channel = channelList.get(channelPosition);
        String imgUrl;

        if (DongleSessionInfo.getInstance().isUseWMSChannelList()) {
            imgUrl = channel.getChLogo();
        } else {
            imgUrl = channel.getImageUrl();
        }

        final EPGChannel epgChannel = new EPGChannel(
                null,
                imgUrl,
                channel.getChName(),
                Long.toString(channel.getLcn()));

        final List<EPGEvent> epgEvents = loadDateList(channel.getProgIdx());
        epgDataMap.put(epgChannel, epgEvents);

        return epgDataMap;
    }

    public static Map<EPGChannel, List<EPGEvent>> getXMLTVEpgPerChannel(List<ChannelCard> channelList, int channelPosition) {
        // Unlike getEpgDataPerChannel there is no -1 fallback, so the position must be a valid
        // index.
        final ChannelCard channel = channelList.get(channelPosition);

        String imgUrl;
        if (DongleSessionInfo.getInstance().isUseWMSChannelList()) {
            imgUrl = channel.getChLogo();
        } else {
            imgUrl = channel.getImageUrl();
        }

        final EPGChannel epgChannel = new EPGChannel(
                null,
                imgUrl,
                channel.getChName(),
                Long.toString(channel.getLcn()));
        // The returned list is empty at this point and fills in when the server responds; on error
        // it stays empty.
        final List<EPGEvent> epgEvents = loadEventsFromServiceWithChannelName(channel.getChName(), channel.getTpId(), channel.getsId(), channel.getProgIdx());

        final Map<EPGChannel, List<EPGEvent>> epgDataMap = new LinkedHashMap<>();
        epgDataMap.put(epgChannel, epgEvents);

        return epgDataMap;
    }

    /**
     * Only starts earlier than nowMillis change. They are raised to now rounded down to a
     * 30-minute boundary of epoch time, unless they already lie between that boundary and now.
     * Example: with now at 10:47, a 10:05 start becomes 10:30 and a 10:40 start stays. An 11:00
     * start also stays because it is not in the past.
     */
    private static long adjustStartTime(long nowMillis, long startTimeUtcMillis) {
        Log("Adjusted Before startTimeMillis: " + startTimeUtcMillis);
        Log("Adjusted Before nowMillis: " + nowMillis);

        long adjustedStartTime = startTimeUtcMillis;

        if (adjustedStartTime < nowMillis) {
            long halfHourBase = (nowMillis / (30 * 60 * 1000)) * (30 * 60 * 1000);

            if (adjustedStartTime >= halfHourBase) {
                long halfHourPlus = halfHourBase + 30 * 60 * 1000;
                if (adjustedStartTime > halfHourPlus) {
                    adjustedStartTime = halfHourPlus;
                }
            } else {
                adjustedStartTime = halfHourBase;
            }
        }
        Log("Adjusted startTimeMillis: " + adjustedStartTime);
        return adjustedStartTime;
    }

    private static List<EPGEvent> loadEventsFromServiceWithChannelName(final String channelName, int tp_id, int s_id, final int progIdx) {
        final long nowMillis = System.currentTimeMillis();
        // Bounds are taken 30 minutes before and 15 days after now and formatted as date strings;
        // the listener converts them back into the millisecond start and end it filters with.
        final String epgStartDay = TimeUtils.convertTimeStampToDateYYYYMMdd(nowMillis - 30 * 60 * 1000L);
        final String epgEndDay = TimeUtils.convertTimeStampToDateYYYYMMdd(nowMillis + 15 * 24 * 60 * 60 * 1000L);

        final List<EPGEvent> epgEvents = new ArrayList<>();
        ANRequest request = AndroidNetworking.post(WmsURI.getUrlWmsApi() + "epg/future")
                .addHeaders("X-Api-Key", WmsURI.WMS_API_KEY)
                .addQueryParameter("dongle_chip_id", DongleSessionInfo.getInstance().getDongleChipId())
                .addQueryParameter("channel_name", String.valueOf(channelName))
                .addQueryParameter("tp_id", String.valueOf(tp_id))
                .addQueryParameter("s_id", String.valueOf(s_id))
                .addQueryParameter("minute_window", String.valueOf(EPG_MINUTE_WINDOW))
                .build();
        ParsedRequestListener<EPGInfo> listener = new ParsedRequestListener<EPGInfo>() {
            // Computed once when the listener is built. lastEvent carries the previously kept
            // event across the loop so the gap to the next one can be measured.
            private long start = TimeUtils.convertDateYYYYMMddToTimestamp(epgStartDay);
            private long end = TimeUtils.convertDateYYYYMMddToTimestamp(epgEndDay);
            private EPGEvent lastEvent = null; // 이전 이벤트를 추적

            @Override
            public void onResponse(EPGInfo epgInfo) {
                List<Program> programs = epgInfo.getPrograms();


                if (programs != null && !programs.isEmpty()) {
                    for (Program program : programs) {

                        // Only the start is checked against the window, so a programme starting
                        // inside it is kept even if it ends after end.
                        if (isProgramInRange(program, start, end)) {
                            EPGEvent newEvent = createEpgEventFromProgram(program, progIdx,  channelName);

                            // 이전 EPG가 있는 경우에만 체크
                            if (lastEvent != null) {

                                // 이전 EPG의 종료 시간과 새 EPG의 시작 시간을 비교
                                long prevEndTime = lastEvent.getEndTimeUtcMillis();
                                long newStartTime = newEvent.getStartTimeUtcMillis();

                                // The gap is measured against the new event's unadjusted start.
                                // Example: if the previous event ends at 20:00 and the next starts
                                // at 20:05, a 20:00–20:05 No Program filler is added. A 20:00:30
                                // start or an overlap adds none.
                                if (newStartTime > prevEndTime) {
                                    // 1분 이상일 때만 "정보 없음" 추가
                                    if (newStartTime - prevEndTime >= 60 * 1000) { // 1분 이상일 경우
                                        EPGEvent missingEvent = createNoProgramEvent(prevEndTime, newStartTime, progIdx, channelName);
                                        epgEvents.add(missingEvent);
                                    }
                                }
                            }

                            // 현재 시간 보정 로직 (기준 시간 이전에 시작하면 시간 조정)
                            long adjustedStartTime = adjustStartTime(nowMillis, newEvent.getStartTimeUtcMillis());
                            newEvent.setStartTimeUtcMillis(adjustedStartTime);
                            // Duration is recomputed from the adjusted start so it still matches
                            // the unchanged end time.
                            newEvent.setDurTimeUtcMillis(newEvent.getEndTimeUtcMillis() - adjustedStartTime);

                            // 현재 새 이벤트를 리스트에 추가
                            epgEvents.add(newEvent);
                            lastEvent = newEvent; // lastEvent 갱신
                        }
                    }

                    // 나머지 정보 없음 이벤트 처리
                    if (lastEvent != null && end > lastEvent.getEndTimeUtcMillis()) {
                        // Pads from the last kept event's end to the window end, again only when
                        // the gap reaches one minute. If no programme fell in the window,
                        // lastEvent is null and nothing is added.
                        long prevEndTime = lastEvent.getEndTimeUtcMillis();
                        if (end - prevEndTime >= 60 * 1000) { // 1분 이상일 경우
                            EPGEvent missingEvent = createNoProgramEvent(prevEndTime, end, progIdx, channelName);
                            epgEvents.add(missingEvent);
                        }
                    }
                } else {
                    Log("No events available for channel: " + channelName);
                    // programs가 null이거나 비어있을 때 처리
                    // "정보 없음" 이벤트 추가

                    long startTime = start = adjustStartTime(nowMillis, start);
                    // With no programmes, a single filler spans from the adjusted window start to
                    // end; the adjustment also overwrites the listener's start field.
                    EPGEvent noProgramEvent = createNoProgramEvent(startTime, end, progIdx, channelName);
                    epgEvents.add(noProgramEvent);
                }
            }

            @Override
            public void onError(ANError anError) {
                // Errors are only logged, leaving the returned list empty.
                Log("onError" + anError.getMessage());
            }
        };
        request.getAsObject(EPGInfo.class, listener);

        return epgEvents;
    }

    // 정보 없음 이벤트 생성 메서드
    private static EPGEvent createNoProgramEvent(long start, long end, int progIdx,  String channelName) {
        // Fillers carry eventId -1 and fixed title and description text, with duration end minus
        // start.
        return new EPGEvent(
                start,
                end,
                end - start,
                "No Program",
                -1, // 정보 없음을 위한 eventId
                "No program information available.",
                true,
                progIdx,
                channelName
        );
    }

    // 프로그램이 범위 안에 있는지 확인하는 메서드
    private static boolean isProgramInRange(Program program, long start, long end) {
        // Server times are in seconds and are scaled to milliseconds before comparing; both bounds
        // are inclusive.
        long startTime = program.getStartTime() * 1000L;
        return startTime >= start && startTime <= end;
    }

    // EPGEvent 생성 메서드
    private static EPGEvent createEpgEventFromProgram(Program program, int progIdx,  String channelName) {
        // Seconds are scaled to milliseconds, and the duration is the difference of the scaled
        // values.
        long startTime = program.getStartTime() * 1000L;
        long endTime = program.getEndTime() * 1000L;
        return new EPGEvent(
                startTime,
                endTime,
                endTime - startTime,
                program.getTitle(),
                program.getId(),
                program.getDescription(),
                true,
                progIdx,
                channelName
        );
    }


    /**
     * Events come from the shared EPGHelper cache and are the same objects it holds, so clearing
     * timerStatusPass here also changes them there. An event is cleared as soon as one reminder
     * with the same eventId is found; events without a match keep their current flag.
     */
    private static List<EPGEvent> loadDateList(final int progIdx) {
        EPGHelper instance = EPGHelper.getInstance();
        List<EPGEvent> eventList = instance.getEventList(progIdx);

        List<EPGEvent> reminderArrayList = ChannelsAndProgramsDBHandler.getInstance().getReminderForChannel(progIdx);

        for (EPGEvent event : eventList) {

            for (EPGEvent reminderProgram : reminderArrayList) {

                if (event.getEventId() == reminderProgram.getEventId()) {
                    event.setTimerStatusPass(false);
                    break;
                }
            }
        }

        return eventList;
    }


    /**
     * Writes only when DEBUG is true.
     */
    private static void Log(String msg) {
        if (DEBUG)
            Log.d(TAG, "" + msg);
    }
}
