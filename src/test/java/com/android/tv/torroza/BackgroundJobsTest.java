/*
 * Robolectric tests that drive the app's background work (banner ads, keep-alive, server messages
 * and commands, home-screen channels, the HOME key and the crash handler) against a stub server
 * run as a separate process. Each test starts from cleared server records and a fresh server, and
 * a set-up DongleCheckActivity whose static views and activity context the services use.
 * Timer-driven services are not left to their delays: the next pending task is taken out of the
 * service's private scheduler and run on the test thread. Results are then checked through started
 * intents, dialogs, the TV provider and the server's recorded events, polled with waitUntil.
 */
package com.android.tv.torroza;

import static com.android.tv.torroza.TestSupport.STATE;
import static com.android.tv.torroza.TestSupport.serve;
import static com.android.tv.torroza.TestSupport.serverDataCopy;
import static com.android.tv.torroza.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.android.tv.torroza.ads.BannerAdService;
import com.android.tv.torroza.crash.CrashActivity;
import com.android.tv.torroza.crash.CrashExceptionHandler;
import com.android.tv.torroza.crash.tv.CrashFragment;
import com.android.tv.torroza.host.tv.TvProviderStandIn;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.services.CommandService;
import com.android.tv.torroza.services.KeepAliveService;
import com.android.tv.torroza.services.MessageService;
import com.android.tv.torroza.services.TiViConAccessibilityService;
import com.android.tv.torroza.ui.menu.WebViewActivity;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.utils.AppSettings;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** J27-J31: adverts, server sync, home-screen channels, the HOME key and the crash path, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class BackgroundJobsTest {
    /**
     * The stub server process; the revoked-dongle test swaps it for one started on altered data,
     * and stop() destroys whichever one is current.
     */
    private Process server;
    private Application app;
    /**
     * Its setup fills DongleCheckActivity's static views that the ad tests read, and its activity
     * is the context handed to the services that show dialogs.
     */
    private ActivityController<DongleCheckActivity> main;
    /**
     * Every service made through create(), so stop() can destroy them even when a test fails
     * midway.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FirstStartTest.freshProcess();
        // Deletes the server's recorded events and registrations left by earlier tests, so
        // records() and the unregistered dongle's error in J28 reflect this test only; listFiles
        // gives null when the directory is missing, hence the empty-array fallback.
        File[] records = new File(STATE, "records").listFiles();
        for (File f : records == null ? new File[0] : records) {
            f.delete();
        }
        new File(STATE, "registrations.json").delete();
        server = serve();
        main = Robolectric.buildActivity(DongleCheckActivity.class).setup();   // sets the app's shared views
    }

    @After
    public void stop() throws Exception {
        services.forEach(ServiceController::destroy);   // their timers would go on into later tests
        main.pause().stop().destroy();
        // waitFor blocks until the process has ended, so the next test's server does not start
        // while this one is still running.
        server.destroy();
        server.waitFor();
    }

    /** J27: with ads on, a banner from the server shows; a click opens its page; both events reach the server. */
    @Test
    public void j27BannerFromTheServerShowsAndItsClickOpensTheAdvertPage() throws Exception {
        // Ads are turned on before the service is created.
        new AppSettings(app).saveShowAds(true);
        create(BannerAdService.class);
        // Polled, because the banner arrives from the service's background request to the server.
        waitUntil("a banner", () -> DongleCheckActivity.rlCustomAd.getVisibility() == View.VISIBLE);
        String title = DongleCheckActivity.txtTitle.getText().toString();
        // Either of two banner titles is accepted.
        assertTrue(title, title.equals("Summer offer") || title.equals("New kids package"));
        DongleCheckActivity.btnClick.performClick();
        // Takes the intent that the click started off Robolectric's queue of started activities.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("https://www.vendor.example/offer/3"));
        // Both events are read back from the stub server's records and polled, since the reports
        // are sent asynchronously.
        waitUntil("impression and click", () -> records("ad_events").contains("impression")
                && records("ad_events").contains("clicked"));
    }

    /** Ad scheduling: the first ask waits 1 s; with ads turned off a later tick hides the banner, asking nothing. */
    @Test
    public void adsTurnedOffHideTheBannerOnTheNextTick() throws Exception {
        new AppSettings(app).saveShowAds(true);
        create(BannerAdService.class);
        // Checked right after create: the first request waits 1 s, so no banner can be shown yet.
        assertFalse(DongleCheckActivity.rlCustomAd.getVisibility() == View.VISIBLE);
        waitUntil("a banner", () -> DongleCheckActivity.rlCustomAd.getVisibility() == View.VISIBLE);
        waitUntil("its impression", () -> records("ad_events").contains("impression"));
        new AppSettings(app).saveShowAds(false);
        // A snapshot taken after the impression; comparing it at the end shows that the tick that
        // hid the banner sent no new event.
        String events = records("ad_events");
        waitUntil("the banner hidden", () -> DongleCheckActivity.rlCustomAd.getVisibility() == View.GONE);
        assertEquals(events, records("ad_events"));
    }

    /** J28 and its state changes: a failed keep-alive falls back to SAT; the registered dongle's reply is kept. */
    @Test
    public void j28KeepAliveKeepsTheServersStateAndFallsBackToSatOnError() throws Exception {
        AppSettings settings = new AppSettings(app);
        // OTT first, so the switch to MODE_SAT after the error is a visible change.
        settings.setStbMode("MODE_OTT");
        KeepAliveService service = create(KeepAliveService.class);
        // The tick is taken out of the scheduler and run by hand, so the 30 s delay is not waited
        // out.
        RunnableScheduledFuture<?> tick = firstScheduled(service);
        assertTrue(tick.getDelay(TimeUnit.MILLISECONDS) > 29_000);   // the first ask 30 s after the start
        tick.run();                        // not registered yet: the server answers 404
        waitUntil("the error path", () -> "MODE_SAT".equals(settings.getStbMode()));
        assertFalse(DongleSessionInfo.getInstance().isUseXMLTVEpg());
        // Registering the chip id lets the next tick's request succeed instead of getting 404.
        post("/dongles/register", "{\"dongle_chip_id\": \"" + DongleSessionInfo.getInstance().getDongleChipId()
                + "\", \"dongle_customer_id\": \"0\"}");
        // Ads are off before the second tick, so isShowAds() being true afterwards can only come
        // from that tick's reply.
        settings.saveShowAds(false);
        // firstScheduled asserts that another tick is pending, then takes it and runs it.
        firstScheduled(service).run();
        waitUntil("the server's mode", () -> "MODE_OTT".equals(settings.getStbMode()));
        assertTrue(settings.isShowAds() && settings.isStbAuthorized());
        assertTrue(DongleSessionInfo.getInstance().isUseXMLTVEpg());
    }

    /** A revoked dongle's reply: not authorized, the licence warning shows and its OK closes the screen. */
    @Test
    public void revokedKeepAliveWarnsAndItsOkClosesTheScreen() throws Exception {
        String chip = DongleSessionInfo.getInstance().getDongleChipId();
        // A copy of the server data whose dongles.json lists this chip as revoked, leaving the
        // stub's own data as it is.
        Path data = serverDataCopy();
        Files.writeString(data.resolve("dongles.json"), "{\"default\": {\"channel_operation_mode\": \"MODE_SAT\"},"
                + " \"revoked\": [\"" + chip + "\"]}");
        // The running server is stopped and awaited before the one reading the copy starts, as in
        // stop().
        server.destroy();
        server.waitFor();
        server = serve("--data", data.toString());
        post("/dongles/register", "{\"dongle_chip_id\": \"" + chip + "\", \"dongle_customer_id\": \"0\"}");
        AppSettings settings = new AppSettings(app);
        // Authorized beforehand, so the false after the tick shows the revoked reply cleared it.
        settings.setStbAuthorized(true);
        // The service shows its dialog on this activity, so the context is set before the service
        // is created.
        KeepAliveService.setActContext(main.get());
        KeepAliveService service = create(KeepAliveService.class);
        firstScheduled(service).run();
        waitUntil("the licence warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(chip));
        assertFalse(settings.isStbAuthorized());
        // The OK click's handler runs once the main looper is idled, and that is when the activity
        // is finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().isFinishing());
    }

    /** J28: a message from the server shows over the app and is reported read. */
    @Test
    public void j28MessageShowsAndIsReportedRead() throws Exception {
        // The message dialog needs this activity as its context, set before the service is
        // created.
        MessageService.setActContext(main.get());
        MessageService service = create(MessageService.class);
        firstScheduled(service).run();
        waitUntil("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Welcome!"));
        // Matched as raw JSON text, so the spacing must be exactly as the stub writes its records.
        waitUntil("the read report", () -> records("message_reads").contains("\"message_id\": \"1\""));
    }

    /** J28: a command from the server runs (the player is not open: it opens with the command) and is reported. */
    @Test
    public void j28CommandRunsAndIsReportedDone() throws Exception {
        // Built directly rather than through create(), so it is not in the services list; the test
        // destroys it itself at the end.
        CommandService service = Robolectric.buildService(CommandService.class).create().get();
        firstScheduled(service).run();
        waitUntil("the report", () -> records("command_executions").contains("\"command_id\": \"1\""));
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VlcVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The server's command reaches the player as a parcelable extra.
        assertNotNull(player.getParcelableExtra("VLC_EXE_COMMAND"));
        service.onDestroy();   // closes its UDP port
    }

    /** J29: the app's home-screen channels and their programs reach the TV provider, browsable; a link plays. */
    @Test
    public void j29HomeChannelsArePublishedAndRepublishedWithoutDuplicates() throws Exception {
        // Installed before publishing, since the channel and program counts below are read through
        // the content resolver from it.
        TvProviderStandIn.install();
        com.android.tv.torroza.utils.ChannelListManager lists = com.android.tv.torroza.utils.ChannelListManager.getInstance();
        // Fills the channel database from the stub's OTT list before the publishing task runs.
        lists.addChannelListToDatabase(lists.getChannelListFromXml(Files.readString(Paths.get("stubs/server/data/channels/OTT.xml"))));
        main.get().UpdateTvProviderDataTask("onPause");
        // The latch task is queued behind the publishing task on the same executor; with one
        // thread, its countdown means publishing has finished.
        java.util.concurrent.CountDownLatch published = new java.util.concurrent.CountDownLatch(1);
        ((java.util.concurrent.Executor) ReflectionHelpers.getField(main.get(), "bgExecutor")).execute(published::countDown);
        assertTrue(published.await(30, TimeUnit.SECONDS));   // the task ran on the activity's one background thread
        // The stub's list gives two channels, and both must be browsable.
        assertEquals(2, count(TvContract.Channels.CONTENT_URI, "browsable = 1"));
        int programs = count(TvContract.PreviewPrograms.CONTENT_URI, null);
        assertTrue(programs > 0);
        // A second publish through the broadcast receiver must leave two channels and the same
        // number of programs, so nothing is added twice.
        new com.android.tv.torroza.recommendations.InitializeChannelsReceiver()
                .onReceive(app, new Intent("com.android.tv.torroza.UPDATE_PROGRAMS"));
        assertEquals(2, count(TvContract.Channels.CONTENT_URI, null));
        assertEquals(programs, count(TvContract.PreviewPrograms.CONTENT_URI, null));
        String link;
        // The first program's intent_uri is the home-screen link opened below.
        try (Cursor c = app.getContentResolver().query(TvContract.PreviewPrograms.CONTENT_URI,
                new String[]{"intent_uri"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            link = c.getString(0);
        }
        // the SDK's services run once the app has started them (no dongle needed; the host starts services)
        ReflectionHelpers.setField(com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit.getInstance(app),
                "initUsbDongleCommunication", true);
        // The stored link is an intent URI, so it is parsed with URI_INTENT_SCHEME back into an
        // Intent.
        Intent open = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
        // AppLinkActivity handles the link and starts the player with directPlay set.
        Robolectric.buildActivity(com.android.tv.torroza.recommendations.tv.AppLinkActivity.class, open).setup();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VlcVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("directPlay", false));
    }

    /** J30: with the app in the background, HOME taken by the accessibility service brings the app back. */
    @Test
    public void j30HomeKeyBringsTheAppBack() throws Exception {
        // The static background flag is set first, because this test covers HOME while the app is
        // in the background.
        TiViConConnectApp.isInBackground = true;
        TiViConAccessibilityService service = Robolectric.buildService(TiViConAccessibilityService.class).create().get();
        // onKeyEvent is protected on AccessibilityService, so it is looked up on the base class
        // and invoked by reflection, which dispatches to the service's override.
        Method onKeyEvent = AccessibilityService.class.getDeclaredMethod("onKeyEvent", KeyEvent.class);
        onKeyEvent.setAccessible(true);
        // true means the service consumed the HOME key.
        assertTrue((Boolean) onKeyEvent.invoke(service, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(DongleCheckActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TASK means the app comes back in a fresh task rather than on top of an old one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** J31: an uncaught exception posts its report, opens the crash screen, whose action relaunches the app. */
    @Test
    @SuppressWarnings("removal")
    public void j31CrashPostsTheReportAndTheCrashScreenRelaunches() throws Exception {
        // Saved so the finally block can put it back.
        SecurityManager before = System.getSecurityManager();
        java.util.concurrent.CountDownLatch exiting = new java.util.concurrent.CountDownLatch(1);
        System.setSecurityManager(new SecurityManager() {   // the handler's System.exit ends its thread only
            // Every permission is allowed, so only exit calls are intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            // An exit whose stack includes CrashExceptionHandler counts down the latch and parks
            // its thread forever instead of ending the JVM; an exit from anywhere else returns
            // normally and goes ahead.
            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().equals(CrashExceptionHandler.class.getName())) {
                        exiting.countDown();
                        for (;;) {
                            java.util.concurrent.locks.LockSupport.park();
                        }
                    }
                }
            }
        });
        try {
            // Invoked on the test thread, which then goes on to wait for the crash screen, so the
            // handler's exit has to come from another thread, and the security manager parks that
            // thread.
            new CrashExceptionHandler(app).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // peek leaves the intent queued, so getNextStartedActivity below still gets it.
            waitUntil("the crash screen", () -> shadowOf(app).peekNextStartedActivity() != null);
            Intent crash = shadowOf(app).getNextStartedActivity();
            assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
            assertTrue(records("crash_reports").contains("boom"));
            CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The crash screen's first fragment is its CrashFragment, and its first guided action
            // is the restart.
            CrashFragment restart = (CrashFragment) screen.getSupportFragmentManager().getFragments().get(0);
            restart.onGuidedActionClicked(restart.getActions().get(0));
            Intent relaunch = shadowOf(app).getNextStartedActivity();
            assertEquals(DongleCheckActivity.class.getName(), relaunch.getComponent().getClassName());
            assertTrue(relaunch.getBooleanExtra("crash", false));
        } finally {
            exiting.await(20, TimeUnit.SECONDS);   // the handler's thread is parked before its exit, not after the restore
            System.setSecurityManager(before);
        }
    }

    /** J31 on a phone: the crash screen's confirm text relaunches the app from the dongle check. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-port-mdpi")
    public void phoneCrashScreenRelaunchesFromItsConfirmText() {
        // An empty ErrorMessage map is enough to open the crash screen without a real crash.
        Intent crash = new Intent(app, CrashActivity.class).putExtra("ErrorMessage", new java.util.HashMap<>());
        CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens that the dongle check opened before
        }
        // The confirm text's click is the phone layout's relaunch action.
        screen.findViewById(R.id.txtCrashConfirm).performClick();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(DongleCheckActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("crash", false));
    }

    // ---------------------------------------------------------------- helpers

    /** Creates the service; it is destroyed after the test. */
    private <T extends android.app.Service> T create(Class<T> type) {
        ServiceController<T> service = Robolectric.buildService(type).create();
        services.add(service);
        return service.get();
    }

    /** The service's first pending timer task (its private scheduler), to run without waiting its delay. */
    private static RunnableScheduledFuture<?> firstScheduled(Object service) throws Exception {
        // Reads the service's private field named mScheduler as a ScheduledThreadPoolExecutor; its
        // queue is ordered by delay, so the head is the task due soonest.
        Field f = service.getClass().getDeclaredField("mScheduler");
        f.setAccessible(true);
        ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) f.get(service);
        RunnableScheduledFuture<?> task = (RunnableScheduledFuture<?>) scheduler.getQueue().peek();
        assertNotNull(task);
        // Removed so the scheduler does not also run it when its delay ends; the caller runs it
        // once by hand.
        scheduler.remove(task);
        return task;
    }

    /**
     * Counts the rows matching selection; a null selection counts every row.
     */
    private int count(android.net.Uri table, String selection) {
        try (Cursor c = app.getContentResolver().query(table, null, selection, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Any failure, such as a record kind the server has not written yet, gives an empty string, so
     * callers can poll it inside waitUntil.
     */
    public static String records(String kind) {
        try (InputStream in = new URL("http://127.0.0.1/_stub/records/" + kind).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception notYet) {
            return "";
        }
    }

    /**
     * Posts with the stub's test API key to the default HTTP port on localhost, and fails the test
     * on any status but 200.
     */
    private static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Api-Key", "test");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
