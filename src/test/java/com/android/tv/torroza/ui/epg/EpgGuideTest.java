package com.android.tv.torroza.ui.epg;

import static com.android.tv.torroza.TestSupport.serve;
import static com.android.tv.torroza.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TestSupport;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.epg.domain.EPGChannel;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.epg.misc.EPGDataImpl;
import com.android.tv.torroza.ui.epg.misc.EPGHelper;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J8: the programme guide grid, its time-slot rules and its paging keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class EpgGuideTest {
    private static final long MIN = 60_000L;
    private Process server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /** J8 (GUIDE key): the grid fills from the server's EPG, OK on the running event offers Watch, which hands the channel back. */
    @Test
    public void j8GridFromServerEpgWatchesTheChannel() throws Exception {
        server = serve();
        freshDatabase();
        DongleSessionInfo.getInstance().setUseXMLTVEpg(true);
        DongleSessionInfo.getInstance().setDongleChipId("750000999");
        ChannelListManager channels = ChannelListManager.getInstance();
        channels.addChannelListToDatabase(channels.getChannelListFromXml(
                new String(Files.readAllBytes(Paths.get("stubs/server/data/channels/OTT.xml")))));

        EpgGridActivity grid = Robolectric.buildActivity(EpgGridActivity.class).setup().get();
        String running = runningEvent(grid);
        assertEquals("News 24", ((TextView) grid.findViewById(R.id.epg_name)).getText().toString());
        assertNotEquals("No Program", running);

        key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("News 24", shadowOf(menu).getTitle().toString());
        assertTrue(menu.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString().endsWith(running));
        menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.isFinishing());
        assertEquals(1, shadowOf(grid).getResultCode());
        assertEquals(1, shadowOf(grid).getResultIntent().getIntExtra("chProgIdx", 0));
    }

    /**
     * Dongle EPG: an event already over is dropped, a running one starts at the current half hour, a gap between
     * two events and the rest of the day get "no information" fillers.
     */
    @Test
    public void dongleEpgTimeSlots() throws Exception {
        freshDatabase();
        long now = System.currentTimeMillis();
        long halfHour = now - now % (30 * MIN);
        long hour = now - now % (60 * MIN);
        String xml = "<epg><ch prog_idx=\"7\" ts_id=\"1\">"
                + event(1, hour - 180 * MIN, "01:00")          // over
                + event(2, hour - 60 * MIN, "02:00")           // running since an hour ago at least
                + event(3, hour + 90 * MIN, "00:30")           // after a gap
                + "</ch></epg>";
        EpgListManager manager = EpgListManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        assertTrue(manager.updateEpgDbFromXml(xml));
        List<EPGEvent> events = EPGHelper.getInstance().getEventList(7);
        String noInfo = org.robolectric.RuntimeEnvironment.getApplication()
                .getString(R.string.string_app_epg_fragment_display_alert_no_event_info);

        assertEquals(4, events.size());
        assertEquals(2, events.get(0).getEventId());
        assertEquals(halfHour, events.get(0).getStartTimeUtcMillis());
        assertEquals(hour + 60 * MIN, events.get(0).getEndTimeUtcMillis());
        assertEquals(noInfo, events.get(1).getTitle());
        assertEquals(hour + 60 * MIN, events.get(1).getStartTimeUtcMillis());
        assertEquals(hour + 90 * MIN, events.get(1).getEndTimeUtcMillis());
        assertEquals(3, events.get(2).getEventId());
        assertEquals(noInfo, events.get(3).getTitle());
        assertEquals(hour + 120 * MIN, events.get(3).getStartTimeUtcMillis());
    }

    /**
     * Paging keys: RIGHT moves to the next event, DOWN to the next channel at that time, LEFT stops at the event
     * on air (never back to an event that is over) and then tells the host the grid may be left; OK clicks the selected event.
     */
    @Test
    public void gridKeysMoveThroughTimeAndChannels() {
        long now = System.currentTimeMillis();
        Map<EPGChannel, List<EPGEvent>> data = new LinkedHashMap<>();
        data.put(new EPGChannel(null, null, "One", "1"), Arrays.asList(
                ev(11, now - 10 * MIN, now + 20 * MIN), ev(12, now + 20 * MIN, now + 80 * MIN)));
        EPGDataImpl epgData = new EPGDataImpl(data);
        Map<EPGChannel, List<EPGEvent>> second = new LinkedHashMap<>();
        second.put(new EPGChannel(null, null, "Two", "2"), Arrays.asList(
                ev(20, now - 90 * MIN, now - 30 * MIN), ev(21, now - 30 * MIN, now + 30 * MIN),
                ev(22, now + 30 * MIN, now + 90 * MIN)));
        epgData.addEPGData(new EPGDataImpl(second));   // the next channel's batch is appended

        EPG epg = new EPG(org.robolectric.RuntimeEnvironment.getApplication());
        List<String> seen = new ArrayList<>();
        epg.setEPGSelectListener(e -> seen.add("select " + e.getEventId()));
        epg.setEPGClickListener(new EPGClickListener() {
            @Override public void onChannelClicked(int channelPosition, EPGChannel epgChannel) { }
            @Override public void onEventClicked(int channelPosition, int programPosition, EPGEvent epgEvent) {
                seen.add("click " + epgEvent.getEventId());
            }
            @Override public void onResetButtonClicked() { }
            @Override public void onEvent() { seen.add("event"); }
            @Override public void onCanExit() { seen.add("exit"); }
        });
        epg.setEPGData(epgData);
        epg.layout(0, 0, 1280, 600);
        epg.recalculateAndRedraw(false);
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            epg.KeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        // DOWN keeps the time (event 12's start falls in 21); LEFT never goes back to event 20, which is over
        assertEquals(Arrays.asList("select 11", "select 12", "event", "select 21", "event", "select 22", "event",
                "select 21", "event", "exit", "click 21"), seen);
        assertFalse(epg.KeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }

    // ---------------------------------------------------------------- helpers

    private static EPGEvent ev(int id, long start, long end) {
        EPGEvent e = new EPGEvent();
        e.setEventId(id);
        e.setStartTimeUtcMillis(start);
        e.setEndTimeUtcMillis(end);
        e.setTimerStatusPass(true);
        return e;
    }

    /** A dongle EPG event: date as a Modified Julian Day, start time and duration as HH:mm (UTC). */
    private static String event(int id, long start, String dur) {
        long mjd = start / (24 * 60 * MIN) + 40587;
        String time = String.format("%02d:%02d", start / (60 * MIN) % 24, start / MIN % 60);
        return "<e id=\"" + id + "\" des=\"Event " + id + "\" date=\"" + mjd + "\" time=\"" + time + "\" dur=\"" + dur + "\"/>";
    }

    /** The app's database and EPG singletons start empty, as in a new process (tests share this JVM). */
    public static void freshDatabase() throws Exception {
        for (Field f : new Field[]{ChannelsAndProgramsDBHandler.class.getDeclaredField("mInstance"),
                EpgListManager.class.getDeclaredField("EpgListManager_mInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        EPGHelper.getInstance().cleanChannelEvents();
    }

    /** The details of the first channel's running event, once the grid has its events (UP keeps the selection there). */
    public static String runningEvent(EpgGridActivity grid) {
        TextView title = grid.findViewById(R.id.epg_event_title);
        waitUntil("the running event's details", () -> {
            key(grid, KeyEvent.KEYCODE_DPAD_UP);
            return title.getText().length() > 0;
        });
        return title.getText().toString();
    }

    public static void key(android.app.Activity activity, int code) {
        TestSupport.key(activity, code);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
