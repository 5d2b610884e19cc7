package com.android.tv.torroza.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.leanback.widget.GuidedAction;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TestSupport;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.epg.EpgGridActivity;
import com.android.tv.torroza.ui.epg.EpgGuideTest;
import com.android.tv.torroza.ui.epg.domain.EPGEvent;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.ui.reminder.ReminderActivity;
import com.android.tv.torroza.ui.reminder.ReminderListFragment;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J9: timers set from the guide, the reminder list, and the service that reminds when an event starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ReminderServiceTest {
    private final ChannelsAndProgramsDBHandler db() {
        return ChannelsAndProgramsDBHandler.getInstance();
    }

    /**
     * Stays null in tests that never call TestSupport.serve, which is why tearDown checks it
     * before stopping the process.
     */
    private Process server;
    /**
     * A fresh controller is created before each test; tick reaches the running service through
     * service.get().
     */
    private ServiceController<ReminderService> service;

    @Before
    public void setUp() throws Exception {
        // Resets the database first, so reminders left by an earlier test cannot break the size
        // and isEmpty checks below.
        EpgGuideTest.freshDatabase();
        // PVR starts off, so the timer dialog has no Record button unless a test turns PVR on, as
        // the second test does.
        DongleSessionInfo.getInstance().setEnablePVR(false);
        ChannelListManager channels = ChannelListManager.getInstance();
        channels.addChannelListToDatabase(channels.getChannelListFromXml(
                new String(Files.readAllBytes(Paths.get("stubs/server/data/channels/OTT.xml")))));
        // create() only brings the service up; each check is then run by hand through tick rather
        // than waiting for the service's own schedule.
        service = Robolectric.buildService(ReminderService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        if (server != null) {
            server.destroy();
            // Waits for the process to end, so its ports are free sooner for the next test's
            // serve, which otherwise retries for up to 60 s.
            server.waitFor();
        }
    }

    /**
     * J9: on an upcoming event the guide's timer dialog sets a reminder (no Record choice without PVR); the reminder
     * list shows it and deletes it; a reminder whose start has come shows the reminder dialog and its Yes opens the
     * player on that channel.
     */
    @Test
    public void j9ReminderSetListedDeletedAndReminds() throws Exception {
        server = TestSupport.serve();
        DongleSessionInfo.getInstance().setUseXMLTVEpg(true);
        DongleSessionInfo.getInstance().setDongleChipId("750000999");
        EpgGridActivity grid = Robolectric.buildActivity(EpgGridActivity.class).setup().get();
        // Keeps the running event's title, so the wait below can tell when DPAD_RIGHT has moved
        // the guide to a different event.
        String running = EpgGuideTest.runningEvent(grid);
        TextView title = grid.findViewById(R.id.epg_event_title);
        EpgGuideTest.key(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The guide updates its title only after the looper runs, so the test polls instead of
        // reading the title at once.
        TestSupport.waitUntil("the next event", () -> !running.contentEquals(title.getText()));
        String next = title.getText().toString();
        // OK opens the event's dialog, whose neutral button leads to the timer dialog.
        EpgGuideTest.key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();   // Set timer
        idle();
        // The timer dialog is now the latest dialog, replacing the event dialog held above.
        AlertDialog timer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(grid.getString(R.string.string_app_epg_grid_context_title), shadowOf(timer).getTitle().toString());
        assertFalse(timer.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());   // no Record without PVR
        timer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();           // Reminder
        idle();
        List<EPGEvent> stored = db().getAllReminder();
        assertEquals(1, stored.size());
        assertEquals(next, stored.get(0).getTitle());
        assertEquals("News 24", stored.get(0).getChannelName());
        assertFalse(stored.get(0).isRecordTimer());

        ReminderActivity list = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        ReminderListFragment fragment = (ReminderListFragment) list.getSupportFragmentManager().findFragmentById(R.id.frameReminder);
        assertEquals("News 24", fragment.getActions().get(0).getTitle().toString());
        assertEquals(next, fragment.getActions().get(0).getDescription().toString());
        // The second sub-action of the first row is the one clicked as "remove"; once it is gone,
        // the only row shows the "no reminder" title.
        GuidedAction remove = fragment.getActions().get(0).getSubActions().get(1);
        fragment.onSubGuidedActionClicked(remove);
        assertTrue(db().getAllReminder().isEmpty());
        assertEquals(list.getString(R.string.strings_app_settings_menu_reminder_title_no_reminder),
                fragment.getActions().get(0).getTitle().toString());

        // This event starts 30 s from now and is not marked passed, so the next check counts it as
        // due.
        db().addEventToReminderList(event(42, "Sport One", 2, "Live Football"));
        // Gives the service an activity on which to show its dialog; the reminder list screen
        // serves here.
        ReminderService.setActContext(list);
        tick();
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.string_app_dongle_check_activity_reminder), shadowOf(reminder).getTitle().toString());
        assertTrue(shadowOf(reminder).getMessage().toString().startsWith("Live Football"));
        // In the reminder dialog the negative button is Yes, which starts the player on the
        // event's channel.
        reminder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // Yes: watch
        idle();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VlcVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Prog index 2 is the one given to the event above, so the channel card is the one the
        // reminder names.
        assertEquals(2, ((ChannelCard) play.getParcelableExtra("VLC_CURRENT_CHANNEL")).getProgIdx());
    }

    /** With PVR on (the dongle's flag) the timer offers Record for a dongle channel, and stores a record timer; never for OTT. */
    @Test
    public void recordOfferedOnlyForDongleChannelsWithPvr() throws Exception {
        server = TestSupport.serve();
        DongleSessionInfo.getInstance().setEnablePVR(true);
        DongleSessionInfo.getInstance().setUseXMLTVEpg(true);
        DongleSessionInfo.getInstance().setDongleChipId("750000999");
        ChannelListManager channels = ChannelListManager.getInstance();
        // Replaces the OTT.xml channels with one DVB-T and one OTT channel, so one test sees both
        // cases.
        channels.removeChannelList();
        channels.addChannelListToDatabase(channels.getChannelListFromXml("<ch_List>"
                + "<ch s_id=\"101\" ts_id=\"1\" prog_idx=\"1\" chNumber=\"1\" chLcnNumber=\"1\" s_name=\"News 24\" chType=\"TV\" tunerType=\"TYPE_DVBT\" fta=\"1\"/>"
                + "<ch s_id=\"102\" ts_id=\"1\" prog_idx=\"2\" chNumber=\"2\" chLcnNumber=\"2\" s_name=\"Sport One\" chType=\"TV\" tunerType=\"TYPE_OTT\" fta=\"1\"/>"
                + "</ch_List>"));
        EpgGridActivity grid = Robolectric.buildActivity(EpgGridActivity.class).setup().get();
        EpgGuideTest.runningEvent(grid);
        // The guide starts on News 24's running event; DPAD_RIGHT moves to its next, upcoming
        // event.
        AlertDialog timer = timerDialog(grid, KeyEvent.KEYCODE_DPAD_RIGHT);   // News 24 (DVB-T): next event
        assertTrue(timer.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        timer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // Record
        idle();
        assertTrue(db().getAllReminder().get(0).isRecordTimer());
        // DPAD_DOWN moves to Sport One, the OTT channel, where the timer dialog must hide Record
        // even with PVR on.
        EpgGuideTest.key(grid, KeyEvent.KEYCODE_DPAD_DOWN);
        timer = timerDialog(grid, KeyEvent.KEYCODE_DPAD_RIGHT);           // Sport One (OTT): a later event
        assertFalse(timer.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    /** The timer dialog of the event the key moves to (an upcoming one): OK, then "Set timer". */
    private static AlertDialog timerDialog(EpgGridActivity grid, int key) {
        EpgGuideTest.key(grid, key);
        EpgGuideTest.key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        // The event dialog's neutral button is "Set timer"; the title check below confirms the
        // timer dialog replaced it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(grid.getString(R.string.string_app_epg_grid_context_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clash: two reminders due at once give one dialog (the first found); the other is marked passed, not shown. */
    @Test
    public void clashingRemindersShowOneDialogAndMarkBoth() throws Exception {
        // A bare activity is enough as the host for the service's dialogs.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ReminderService.setActContext(screen);
        db().addEventToReminderList(event(1, "News 24", 1, "Midday News"));
        db().addEventToReminderList(event(2, "Sport One", 2, "Live Football"));
        // Both reminders are due at once: the first check shows one dialog, for the reminder found
        // first, and marks both passed.
        tick();
        // A second check finds nothing left to show, so the dialog count stays at one.
        tick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Midday News"));
        for (EPGEvent e : db().getAllReminder()) {
            assertTrue(e.getTitle(), e.isTimerStatusPass());
        }
        // Both reminders are now marked passed, so no new dialog appears.
        tick();   // nothing due any more
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** A recording timer is due: no dialog, the player opens on the channel with the event to record. */
    @Test
    public void dueRecordTimerOpensThePlayerWithTheEvent() throws Exception {
        // No dialog has been shown in this test, so a null latest dialog below proves that the
        // record timer showed none.
        ReminderService.setActContext(Robolectric.buildActivity(Activity.class).setup().get());
        EPGEvent timer = event(7, "Sport One", 2, "Live Football");
        timer.setRecordTimer(true);
        db().addEventToReminderList(timer);
        tick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VlcVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the event itself, identified by the id 7 set above, rather than only
        // the channel.
        assertEquals(7, ((EPGEvent) play.getParcelableExtra("VLC_CURRENT_CHANNEL_EVENT")).getEventId());
    }

    /** One run of the service's minute check, as its scheduler makes it, and its answer on the main thread. */
    private void tick() throws Exception {
        // Runs the service's minute check once on the test thread by building TimeDisplay on the
        // service instance.
        service.get().new TimeDisplay().run();
        idle();
        // The test polls the service's private busy flag through reflection, since the service
        // exposes no other signal that the check has ended.
        java.lang.reflect.Field busy = ReminderService.class.getDeclaredField("checkOnProgress");
        busy.setAccessible(true);
        // the check runs on the service's worker thread and answers on the main thread
        TestSupport.waitUntil("the reminder check", () -> {
            try {
                // The check is over once the flag reads false; waitUntil keeps running the main
                // looper so the answer can arrive.
                return !busy.getBoolean(service.get());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void idle() {
        // Runs all tasks already queued on the main looper without moving its clock forward,
        // unlike waitUntil's idleFor.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A reminder as the timer dialog stores it, starting now. */
    private static EPGEvent event(int id, String channel, int progIdx, String title) {
        EPGEvent e = new EPGEvent();
        e.setEventId(id);
        e.setProgIdx(progIdx);
        e.setChannelName(channel);
        e.setTitle(title);
        // Start 30 s ahead and end one hour ahead; with the passed flag false below, each check
        // treats the event as due.
        e.setStartTimeUtcMillis(System.currentTimeMillis() + 30_000);
        e.setEndTimeUtcMillis(System.currentTimeMillis() + 3_600_000);
        e.setTimerStatusPass(false);
        return e;
    }
}
