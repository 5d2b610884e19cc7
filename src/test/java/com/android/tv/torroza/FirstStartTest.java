/*
 * Runs user journeys from the launcher against a local server process started by
 * TestSupport.serve, whose files live under STATE. startServer resets the process singletons and
 * the server's stored records, then starts the server. stopServer destroys every activity launched
 * through launch, every service built by startServices, and the server process. Robolectric only
 * records the services the app starts or stops, so startServices is handed to
 * TestSupport.waitUntil with each condition; it builds, starts and stops those services and
 * reports them to ActivityManager. runWithoutDongle takes the launcher past its boot wait and the
 * LAN search to the no-dongle dialog. Later screens are built by hand from the intents recorded on
 * each activity's shadow.
 */
package com.android.tv.torroza;

import static com.android.tv.torroza.TestSupport.find;
import static com.android.tv.torroza.TestSupport.key;
import static com.android.tv.torroza.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.vod.tv.activity.MovieDetailViewActivity;
import com.android.tv.torroza.ui.vod.tv.exoplayer.ExoPlayerActivity;
import com.google.android.exoplayer2.Player;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J1, J2, J32 from the launcher, with the operator-server stand-in (stubs/server) beside the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class FirstStartTest {
    /**
     * The server's state directory, relative to the working directory; the test deletes its stored
     * records before each run and expects a truststore under tls/ once the server is up.
     */
    private static final String STATE = "target/stub-server-test";
    /**
     * Running services keyed by class name; insertion order is kept, so publish reports them in
     * the order they were started.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Every launched controller, so stopServer can destroy each one even when a test fails
     * part-way.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private Process server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before anything in this test can create the singletons again.
        freshProcess();
        // a clean record of what the app stores; the certificate (tls/) stays, the JVM trusts it once
        new File(STATE, "registrations.json").delete();
        // listFiles returns null when records is missing or is not a directory, and the empty
        // array covers that case.
        File[] records = new File(STATE, "records").listFiles();
        for (File f : records == null ? new File[0] : records) {
            f.delete();
        }
        serve();
    }

    /**
     * Extra options go to the server's command line; the truststore check fails the test early if
     * the server did not set up TLS.
     */
    private void serve(String... options) throws Exception {
        server = TestSupport.serve(options);
        assertTrue(new File(STATE, "tls/truststore.p12").isFile());
    }

    @After
    public void stopServer() throws Exception {
        for (ActivityController<?> started : activities) {
            started.pause().stop().destroy();   // DongleCheckActivity.onDestroy releases the SDK singleton
        }
        for (ServiceController<? extends Service> running : services.values()) {
            running.destroy();   // their timers (keep-alive) would go on into later tests
        }
        // Null when a test stopped the server itself and failed before starting another one.
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /** A server error reaches the user: a registration the server refuses (403) shows the server's message. */
    @Test
    public void registrationRefusedByTheServerShowsItsMessage() throws Exception {
        // Swaps the default server for one started with a different API key, so the app's
        // registration request is refused.
        server.destroy();
        server.waitFor();
        server = null;
        serve("--api-key", "not-the-apps-key");
        ActivityController<DongleCheckActivity> first = launch();
        runWithoutDongle(first.get());
        TextView loading = first.get().findViewById(R.id.loading_textView);
        waitUntil("the server's message", () -> "Invalid API key".contentEquals(loading.getText()));
        // No activity was started: the refusal keeps the user on the launcher.
        assertNull(shadowOf(first.get()).peekNextStartedActivity());
    }

    /** J1: first start (checks end in OTT mode here): customization, registration, welcome guide once. */
    @Test
    public void j1FirstStartRegistersAndShowsTheWelcomeGuideOnlyOnce() throws Exception {
        ActivityController<DongleCheckActivity> first = launch();
        runWithoutDongle(first.get());
        Intent welcome = waitForStart(first.get());
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // Reads the server's record summary over HTTP on the loopback address; since the records
        // were cleared in startServer, exactly one registration means the first start registered
        // once.
        assertTrue(get("http://127.0.0.1/_stub/records").contains("\"registrations\": 1"));
        // four pages; "GET STARTED" on the last one finishes the guide with result 9
        WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            key(guide, code);
            // The condition is true at once, so this call only gives waitUntil's own work a turn
            // before the next key.
            waitUntil("the guide's next page", () -> true);
        }
        assertTrue(guide.isFinishing());
        assertEquals(9, shadowOf(guide).getResultCode());
        // Hands the guide's result 9 back to the launcher as the framework would when the guide
        // finishes.
        shadowOf(first.get()).receiveResult(welcome, 9, null);
        // the channel list is still empty: the scan prompt
        waitForDialog(first.get(), R.string.string_app_channel_grid_fragment_channel_scan);
        // destroy returns the same controller, so it is taken out of the list and stopServer does
        // not destroy it a second time.
        activities.remove(first.pause().stop().destroy());

        // The second launch runs in the same stored settings as the first, so the welcome flag
        // saved on the first start applies.
        DongleCheckActivity second = launch().get();
        runWithoutDongle(second);
        waitForDialog(second, R.string.string_app_channel_grid_fragment_channel_scan);
        // Consumes the next recorded start, if any; null means nothing was started, so there is no
        // guide.
        assertNull(shadowOf(second).getNextStartedActivity());   // no guide the second time
    }

    /** J2: no USB dongle, LAN scan finds none, "Run without TV Dongle", IPTV search loads the OTT channels. */
    @Test
    public void j2RunWithoutDongleLoadsTheOttChannels() {
        // Marks the welcome guide as done, so the launcher goes straight to the scan prompt.
        new AppSettings(app).saveCompleteWelcome(true);
        DongleCheckActivity activity = launch().get();
        runWithoutDongle(activity);
        AlertDialog empty = waitForDialog(activity, R.string.string_app_channel_grid_fragment_channel_scan);
        // Yes on the empty-list prompt starts the channel search screen.
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent search = waitForStart(activity);
        assertEquals(ChannelSearchActivity.class.getName(), search.getComponent().getClassName());
        ChannelSearchActivity scan = Robolectric.buildActivity(ChannelSearchActivity.class, search).setup().get();
        waitUntil("IPTV search type", () -> texts(scan).contains("IPTV"));
        key(scan, KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil("OTT channels", () -> texts(scan).contains("News 24"));
        // The scan's full text list is the failure message; the counts show the OTT channels all
        // fall under neither TV nor Radio.
        assertTrue(texts(scan).toString(), texts(scan).contains("Total channels found: 5 | TV: 0 | Radio: 0"));
    }

    /** J24: the side menu's Movies lists the server's movies; Play movie or Play trailer on a movie's details plays
     *  its stream in ExoPlayer, and a video-site item plays the stream that the extractor reads off the server's watch page. */
    @Test
    public void j24MoviesPlayInExoPlayer() {
        new AppSettings(app).saveCompleteWelcome(true);
        DongleCheckActivity activity = launch().get();
        runWithoutDongle(activity);
        // the IPTV search loads the OTT channels; with channels the side menu opens
        waitForDialog(activity, R.string.string_app_channel_grid_fragment_channel_scan)
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent search = waitForStart(activity);
        ChannelSearchActivity scan = Robolectric.buildActivity(ChannelSearchActivity.class, search).setup().get();
        waitUntil("IPTV search type", () -> texts(scan).contains("IPTV"));
        key(scan, KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil("OTT channels", () -> texts(scan).contains("News 24"));
        // Finish ends the search; its result code and intent are then passed back to the launcher,
        // which loads the found channels.
        clickView(scan, "Finish");
        shadowOf(activity).receiveResult(search, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        waitUntil("the side menu", () -> activity.findViewById(R.id.vod_IButton) != null);
        activity.findViewById(R.id.vod_IButton).requestFocus();   // the side menu's Movies, picked by key
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        waitUntil("the movies", () -> texts(activity).containsAll(List.of("Mountain Trail", "Live Session")));
        // Each call opens a movie's details and plays it; only Live Session goes through the
        // quality choice first.
        playFromDetails(activity, "Live Session", "Play movie");
        playFromDetails(activity, "Mountain Trail", "Play movie");
        playFromDetails(activity, "City Lights", "Play movie");
        playFromDetails(activity, "Ocean Deep", "Play trailer");
    }

    /** The movie's card, then the action on its details: ExoPlayer plays the stand-in's stream (mp4, HLS, DASH). */
    private void playFromDetails(DongleCheckActivity activity, String title, String action) {
        clickView(activity, title);
        Intent details = waitForStart(activity);
        assertEquals(MovieDetailViewActivity.class.getName(), details.getComponent().getClassName());
        MovieDetailViewActivity movie = Robolectric.buildActivity(MovieDetailViewActivity.class, details).setup().get();
        // Waits for both the title and the action, since the details screen fills in after it is
        // built.
        waitUntil(action, () -> texts(movie).contains(title) && texts(movie).contains(action));
        clickView(movie, action);
        // The player is built from the intent the details screen recorded, as the framework would
        // start it.
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class,
                shadowOf(movie).getNextStartedActivity()).setup().get();
        // Only this title is read off a watch page, so only it gets a quality dialog.
        if (title.equals("Live Session")) {
            // the streams that the extractor read off the watch page, by height (the ciphered 720p one is left out)
            waitUntil("the quality choice", () -> ShadowDialog.getLatestDialog() != null
                    && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("360"));
            android.widget.ListView qualities = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Exactly one quality must be offered.
            assertEquals(1, qualities.getCount());
            qualities.performItemClick(qualities.getChildAt(0), 0, 0);
        }
        // Reads the player's private field "player" by reflection, since the test needs its state.
        Player exo = ReflectionHelpers.getField(player, "player");
        // ENDED also counts, since a short stream may already be over when the condition is
        // checked.
        waitUntil(title + " playing", () -> exo.getPlaybackState() == Player.STATE_READY
                || exo.getPlaybackState() == Player.STATE_ENDED);
        assertNull(exo.getPlayerError());
        // The stream must come from the server's /media/ path, and a positive duration shows the
        // media was read.
        assertTrue(exo.getCurrentMediaItem().localConfiguration.uri.toString().contains("/media/"));
        assertTrue(title + " time", exo.getDuration() > 0);
        player.finish();
        movie.finish();
    }

    /**
     * Every controller is recorded, so teardown releases it.
     */
    private ActivityController<DongleCheckActivity> launch() {
        ActivityController<DongleCheckActivity> launched = Robolectric.buildActivity(DongleCheckActivity.class).setup();
        activities.add(launched);
        return launched;
    }

    /** Fresh boot: 40 s wait, no USB dongle, the LAN scan, then the no-dongle dialog's neutral button. */
    private void runWithoutDongle(DongleCheckActivity activity) {
        // 41 s of looper time, one second past the 40 s boot wait, lets the delayed dongle check
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        // The boot steps ask for services, and they have to run before the LAN search can finish.
        startServices();
        AlertDialog dialog = waitForDialog(activity, R.string.string_app_dongle_check_activity_dialog_search_device_msg);
        assertEquals(activity.getString(R.string.string_app_dongle_check_activity_searching_for_network_dongle),
                ((TextView) activity.findViewById(R.id.loading_textView)).getText().toString());
        // The neutral button is the only way past this dialog that keeps the app open.
        Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Run without TV Dongle", neutral.getText().toString());
        neutral.performClick();
    }

    // ---------------------------------------------------------------- helpers

    /** The app's process-wide singletons start empty, as in a new process (earlier tests share this JVM). */
    public static void freshProcess() throws Exception {
        // Runs in @Before of other test classes too, so every class starts from empty data.
        ChannelsAndBouquetsDBOperations.resetData();
        // Clears the database handler's cached instance, so the next getInstance builds a new one.
        Field db = ChannelsAndProgramsDBHandler.class.getDeclaredField("mInstance");
        db.setAccessible(true);
        db.set(null, null);
        // Only static fields of the SDK class's own type are touched, which holds its singleton.
        for (Field f : TorrozaDongleInit.class.getDeclaredFields()) {
            if (f.getType() == TorrozaDongleInit.class && Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                if (f.get(null) != null) {   // else its callback receiver hands later broadcasts to destroyed screens first
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                            .unregisterReceiver(ReflectionHelpers.getField(f.get(null), "callbackReceiver"));
                }
                f.set(null, null);
            }
        }
    }

    /** Clicks the clickable view that shows the text (or holds a view that shows it), as a touch does. */
    private static void clickView(Activity activity, String text) {
        clickView(activity.getWindow().getDecorView(), text);
    }

    /**
     * The assert message lists every text found under root, to show what the screen held when the
     * text was missing.
     */
    private static void clickView(View root, String text) {
        View found = find(root, text);
        assertTrue("no view shows " + text + " in " + texts(root), found != null);
        // Climbs from the view showing the text to the nearest clickable ancestor, as a touch on
        // the text would reach it.
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
        // Runs what the click posted, so the next step sees its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitUntil(String what, BooleanSupplier done) {
        TestSupport.waitUntil(what, done, this::startServices);
    }

    /**
     * The description takes the activity's texts once, when this is called, and shows them if the
     * wait times out.
     */
    private AlertDialog waitForDialog(DongleCheckActivity activity, int message) {
        String wanted = activity.getString(message);
        // The dialog must be showing and its message must equal the wanted string; an older dialog
        // with another message keeps the wait going.
        waitUntil("dialog " + wanted + " on " + texts(activity), () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && wanted.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Peeks first so the wait does not consume the intent, then takes it, so a later call waits
     * for the next start.
     */
    private Intent waitForStart(DongleCheckActivity activity) {
        waitUntil("an activity start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Stops, then starts the services the app asked for, reporting them as running first, as the host does. */
    @SuppressWarnings("unchecked")
    private void startServices() {
        // Stops come first. A stopped service is left out of the reported list before it is
        // destroyed, and stop intents for services never built here are ignored.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                publish();
                stopped.destroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            // A new service is added to the map and reported as running before onCreate, so its
            // own running check finds it. A service already running only gets onStartCommand
            // again.
            if (running == null) {
                try {
                    running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
                } catch (ClassNotFoundException e) {
                    // A class that cannot be loaded is skipped, and its start intent is still
                    // consumed.
                    continue;
                }
                services.put(name, running);
                publish();
                running.create();
            }
            // Each start is delivered with flags 0 and start id 1.
            running.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Replaces the shadow ActivityManager's list with one started entry for each service in the
     * map.
     */
    private void publish() {
                List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
                for (String s : services.keySet()) {
                    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                    info.service = new ComponentName(app, s);
                    info.started = true;
                    infos.add(info);
                }
                shadowOf(app.getSystemService(ActivityManager.class)).setServices(infos);
    }

    /**
     * Reads the whole response body as UTF-8 and closes the stream when done.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
