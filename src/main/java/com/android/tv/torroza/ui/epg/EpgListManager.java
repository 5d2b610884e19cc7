/*
 * Turns an EPG XML string into EPGEvent entries handed to EPGHelper, and reads channels and event
 * lists back through ChannelsAndProgramsDBHandler. updateEpgDbFromXml parses the whole document
 * first. It then cleans the helper's channel events and walks every <ch> element, converting each
 * child element's date, time and duration attributes into millisecond start and end times in the
 * TV time zone. For each channel it drops events that have already ended and clamps past start
 * times with adjustStartTime. It also inserts "no event info" filler entries for gaps between
 * consecutive events and for the stretch up to the end of the last event's day. Instances are
 * shared through a lazily created singleton.
 */
package com.android.tv.torroza.ui.epg;

import android.content.Context;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.epg.misc.EPGHelper;
import com.android.tv.torroza.ui.models.CardModel;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.utils.TimeUtils;
import com.torroza.tv.dongle.dvb.sdk.utils.TvTime;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * EPG parsing to list from XML data
 */
public class EpgListManager {

    private static final String TAG = "EpgListManager";

    private static final boolean DEBUG = false;
    /**
     * Shared instance, set once by getInstance and never reset in this class.
     */
    private static EpgListManager EpgListManager_mInstance;
    /**
     * Used only to resolve the title string of filler and placeholder events.
     */
    private final Context mContext;
    private final ChannelsAndProgramsDBHandler mDatabase;
    private final EPGHelper mEpgHelper;

    public EpgListManager(Context context) {
        Log("EpgListManager");
        mContext = context;
        mDatabase = ChannelsAndProgramsDBHandler.getInstance();
        mEpgHelper = EPGHelper.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the Context passed on
     * the first call is kept and later arguments are ignored.
     */
    public static synchronized EpgListManager getInstance(Context context) {
        if (EpgListManager_mInstance == null) {
            EpgListManager_mInstance = new EpgListManager(context);
        }
        return EpgListManager_mInstance;
    }

    /**
     * Any exception is printed and swallowed, so callers get no failure signal.
     */
    public void clear() {
        try {
            mEpgHelper.cleanChannelEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps an already-started event's start so it does not begin before the current half-hour
     * slot. Rounding works on epoch milliseconds, so the slots are UTC half-hours. Example: at
     * 10:47 "now" rounds to 10:30, so a start of 10:05 becomes 10:30 and a start of 10:40 is kept.
     * A future start of 11:15 is returned untouched because the first check fails.
     */
    private long adjustStartTime(long currentTimeMillis, long startTimeMillis) {
        Log("Adjusted Before startTimeMillis: " + startTimeMillis);

        Log("Adjusted Before nowMillis: " + currentTimeMillis);
        // Check if the start time is in the past relative to "now"
        if (startTimeMillis < currentTimeMillis) {
            // Round "now" down to a 30-minute boundary
            long halfHourIntervalMillis = 30 * 60 * 1000;
            long roundedTimeMillis = (currentTimeMillis / halfHourIntervalMillis) * halfHourIntervalMillis;

            // If the start time is before the current-hour 00 or 30, adjust to the current interval
            if (startTimeMillis < roundedTimeMillis) {
                startTimeMillis = roundedTimeMillis;
            } else if (startTimeMillis > roundedTimeMillis + halfHourIntervalMillis) {
                // Cap at the next half-hour boundary
                startTimeMillis = roundedTimeMillis + halfHourIntervalMillis;
            }
        }

        Log("Adjusted startTimeMillis: " + startTimeMillis);
        return startTimeMillis;
    }
    /**
     * Returns true when the whole document was walked and false on any exception other than the
     * per-event parse errors caught inside. A failure after cleaning, such as a non-numeric
     * prog_idx, leaves only the entries added up to that point.
     */
    public boolean updateEpgDbFromXml(String epgXmlData) {
        long currentTimeMillis = System.currentTimeMillis();

        // Event dates and times are read as wall-clock values in the TV's time zone, not the
        // device's.
        SimpleDateFormat dateformatYYYYMMDDHHMM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateformatYYYYMMDDHHMM.setTimeZone(TimeZone.getTimeZone(TvTime.getCurrentTimeZone()));

        // Created once with the current instant and never moved, so it serves as "now" when
        // discarding events that already ended.
        Calendar calForEndTime = Calendar.getInstance(TimeZone.getTimeZone(TvTime.getCurrentTimeZone()));
        SimpleDateFormat sdfUtc = new SimpleDateFormat("HH:mm");
        sdfUtc.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // Parsing runs before cleanChannelEvents, so malformed XML returns false before any
            // events are cleaned.
            Document doc = dBuilder.parse(new InputSource(new StringReader(epgXmlData)));

            mEpgHelper.cleanChannelEvents(); // Clear the EPG table before updating it

            doc.getDocumentElement().normalize();
            NodeList channelList = doc.getElementsByTagName("ch");
            // Track the last event's end time per `prog_idx`
            Map<Integer, Long> lastEventEndTimes = new HashMap<>();
            for (int i = 0; i < channelList.getLength(); i++) {
                Node channelNode = channelList.item(i);
                if (channelNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element channelElement = (Element) channelNode;
                    // A missing attribute makes getAttribute return an empty string, and parseInt
                    // then throws NumberFormatException outside the per-event try, which aborts
                    // the whole update through the outer catch.
                    int progIdx = Integer.parseInt(channelElement.getAttribute("prog_idx"));
                    int tsId = Integer.parseInt(channelElement.getAttribute("ts_id"));

                    // Retrieve all <e> elements under this <ch> element
                    NodeList eventList = channelElement.getChildNodes();

                    // Reset the last event end time for this progIdx
                    lastEventEndTimes.put(progIdx, null);

                    for (int j = 0; j < eventList.getLength(); j++) {
                        Node eventNode = eventList.item(j);

                        // Check if the node is an element before casting
                        if (eventNode.getNodeType() != Node.ELEMENT_NODE) {

                            // A <ch> whose only child is a text node (Node.TEXT_NODE is 3) gets
                            // one 35-minute placeholder starting at the TV clock's current time.
                            // Other non-element children, such as whitespace between elements, are
                            // just skipped.
                            if (eventNode.getNodeType() == 3 && eventList.getLength() == 1) {
                                EPGEvent epgEvent = new EPGEvent();
                                epgEvent.setTitle(mContext.getString(R.string.string_app_epg_fragment_display_alert_no_event_info));

                                long startTime = nowSystemTime();
                                epgEvent.setStartTimeUtcMillis(startTime);
                                long endTime = startTime + (35 * 60 * 1000); // 35 minutes placeholder duration
                                epgEvent.setEndTimeUtcMillis(endTime);
                                epgEvent.setProgIdx(progIdx);
                                epgEvent.setTsId(tsId);
                                epgEvent.setTimerStatusPass(true);
                                epgEvent.setDurTimeUtcMillis(35 * 60 * 1000);
                                epgEvent.setType(CardModel.Type.EPG);
                                mEpgHelper.addEventEntry(epgEvent);
                                // Recording this end lets the end-of-day filler below extend from
                                // the placeholder.
                                lastEventEndTimes.put(progIdx, endTime);
                            }
                            continue; // Skip non-element nodes
                        }

                        Element eventElement = (Element) eventNode;

                        String eventTitle = eventElement.getAttribute("des");
                        try {
                            // A bad id, date or start time skips only this event through the inner
                            // catch.
                            int eventId = Integer.parseInt(eventElement.getAttribute("id"));
                            double jdEventStartDate = Double.parseDouble(eventElement.getAttribute("date"));
                            String eventStartTime = eventElement.getAttribute("time");
                            String eventDuration = eventElement.getAttribute("dur");
                            // Calculate start and end times for this event
                            Date startDateTime = dateformatYYYYMMDDHHMM.parse(TvTime.jdToStringDate(jdEventStartDate) + " " + eventStartTime);
                            long startTime = startDateTime.getTime();

                            long duration =  TimeUtils.convertDurationToMillis(eventDuration);
                            long endTime = startTime + duration;
                            // Skipped events do not update lastEventEndTimes, so the first kept
                            // event of a channel never gets a gap filler before it.
                            if (endTime < calForEndTime.getTimeInMillis()) {
                                Log("Current event looks in the past.");
                                continue;
                            }
                            Long lastEventEndTime = lastEventEndTimes.get(progIdx);
                            // Only a strictly later start counts as a gap; overlapping or
                            // back-to-back events get no filler. Example: a previous end of 20:00
                            // and a next start of 20:15 yield a 15-minute filler from 20:00 to
                            // 20:15.
                            if (lastEventEndTime != null && startTime > lastEventEndTime) {
                                // Fill in the gap with a placeholder event
                                EPGEvent fillerEvent = new EPGEvent();
                                fillerEvent.setTitle(mContext.getString(R.string.string_app_epg_fragment_display_alert_no_event_info));
                                fillerEvent.setStartTimeUtcMillis(lastEventEndTime);
                                fillerEvent.setEndTimeUtcMillis(startTime);
                                fillerEvent.setDurTimeUtcMillis(startTime - lastEventEndTime);
                                fillerEvent.setProgIdx(progIdx);
                                fillerEvent.setTsId(tsId);
                                fillerEvent.setTimerStatusPass(true);
                                fillerEvent.setType(CardModel.Type.EPG);
                                mEpgHelper.addEventEntry(fillerEvent);
                            }

                            EPGEvent epgEvent = new EPGEvent();
                            epgEvent.setTitle(eventTitle);
                            epgEvent.setEventId(eventId);
                            // Only the stored start is clamped; end time and duration keep the
                            // broadcast values. Example: an event from 10:00 to 11:00 seen at
                            // 10:47 is stored as 10:30 to 11:00 with a duration of 60 minutes.
                            long adjustedStart = adjustStartTime(currentTimeMillis, startTime);
                            epgEvent.setStartTimeUtcMillis(adjustedStart);
                            epgEvent.setEndTimeUtcMillis(endTime);
                            epgEvent.setDurTimeUtcMillis(duration);
                            epgEvent.setLongDescription(eventTitle);
                            epgEvent.setProgIdx(progIdx);
                            epgEvent.setTsId(tsId);
                            epgEvent.setTimerStatusPass(true);
                            epgEvent.setType(CardModel.Type.EPG);
                        mEpgHelper.addEventEntry(epgEvent);
                        // The unclamped end becomes the anchor for the next event's gap check.
                        lastEventEndTimes.put(progIdx, endTime);
                        } catch (ParseException | NumberFormatException e) {
                            Log("Parse error for event: " + eventTitle);
                        }
                    }
                    // After all events for this prog_idx are processed, add a filler event to fill the gap until the end of the day
                    Long finalEventEndTime = lastEventEndTimes.get(progIdx);
                    // Null when the channel had neither a kept event nor a text placeholder; in
                    // that case no end-of-day filler is added.
                    if (finalEventEndTime != null) {
                        // Example: a last event ending at 21:30 yields a filler from 21:30 to
                        // 23:59:59.999 of the same TV-time-zone day. An end exactly at midnight
                        // falls on the new day and fills almost 24 hours.
                        long endOfDay = getEndOfDayMillis(finalEventEndTime);
                        if (finalEventEndTime < endOfDay) {
                            EPGEvent fillerEvent = new EPGEvent();
                            fillerEvent.setTitle(mContext.getString(R.string.string_app_epg_fragment_display_alert_no_event_info));
                            fillerEvent.setStartTimeUtcMillis(finalEventEndTime);
                            fillerEvent.setEndTimeUtcMillis(endOfDay);
                            fillerEvent.setDurTimeUtcMillis(endOfDay - finalEventEndTime);
                            fillerEvent.setProgIdx(progIdx);
                            fillerEvent.setTsId(tsId);
                            fillerEvent.setTimerStatusPass(true);
                            fillerEvent.setType(CardModel.Type.EPG);
                            mEpgHelper.addEventEntry(fillerEvent);
                        }
                    }
                }

            }

            Log("updateEpgDbFromXml Finish");

            return true;
        } catch (Exception e) {

            Log("Error parsing XML: " + e.getMessage());

            return false;
        }
    }

    /**
     * Keeps the calendar day of the given instant in the TV time zone and moves the clock to that
     * day's last millisecond.
     */
    private long getEndOfDayMillis(long startTimeMillis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TvTime.getCurrentTimeZone()));
        calendar.setTimeInMillis(startTimeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Uses TvTime's clock rather than System.currentTimeMillis, so the placeholder follows the TV
     * time source.
     */
    private long nowSystemTime() {
        TvTime tvTime = new TvTime(null);
        return TvTime.getTime();
    }

    /**
     * Discards its message, so every Log call in this class produces no output.
     */
    private void Log(String msg) {
    }

    /**
     * Reads from the database handler, not from the EPGHelper that updateEpgDbFromXml writes to.
     */
    public ArrayList<EPGEvent> getEventList(int progIdx){
        return mDatabase.getEventList(progIdx);
    }

    public ChannelCard getChannelByServiceId(int channelIndex) {
        return mDatabase.findChannelEntryByServiceId(channelIndex);
    }

    public ChannelCard getChannelByProgIdx(int progIdx) {
        return mDatabase.findChannelEntryByProgIdx(progIdx);
    }
    /**
     * Clears through the database handler, unlike clear(), which goes through EPGHelper.
     */
    public void clearEpgDb() {
        mDatabase.clearEpgTable();
    }
}
