package com.android.tv.torroza.ui.player;

import static com.android.tv.torroza.TestSupport.find;
import static com.android.tv.torroza.TestSupport.key;
import static com.android.tv.torroza.TestSupport.serve;
import static com.android.tv.torroza.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.tv.torroza.BackgroundJobsTest;
import com.android.tv.torroza.R;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.channel.activity.MobileChannelListActivity;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.tv.ChannelListActivity;
import com.android.tv.torroza.ui.epg.SingleEpgListActivity;
import com.android.tv.torroza.ui.pin.tv.PinTvWindowActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.NetworkStateManager;
import com.github.anrwatchdog.ANRError;
import com.google.android.exoplayer2.Player;
import com.torroza.tv.dongle.dvb.sdk.ui.player.TiViConVideoPlayerViewListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * J4–J7 in the player over the OTT channels that the IPTV search stores (the server stand-in's OTT list), with the
 * server stand-in for the XMLTV EPG. The SDK's channel-change reply (CMD_CB_CHANGE_CHANNEL) is sent as its
 * communication service sends it after a tune.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class LiveTvTest {
    private static final String LOCKED = "<ch status=\"0\" isFta=\"1\" signalLock=\"1\"/>";
    private Application app;
    private Process server;
    private org.robolectric.android.controller.ActivityController<VlcVideoPlayerActivity> controller;
    private VlcVideoPlayerActivity player;
    private ArrayList<ChannelCard> channels;
    @Rule
    public final TestName test = new TestName();

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a slow build machine is no unresponsive app: the player's ANR watchdog stays quiet here
        Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (!(e instanceof ANRError)) {
                crash.uncaughtException(t, e);
            }
        });
        com.android.tv.torroza.FirstStartTest.freshProcess();
        server = serve();
        // what the IPTV search stores, and what registering without a dongle sets (chip id, XMLTV EPG)
        channels = ChannelListManager.getInstance().getChannelListFromXml(
                new String(Files.readAllBytes(Paths.get("stubs/server/data/channels/OTT.xml"))));
        ChannelListManager.getInstance().addChannelListToDatabase(channels);
        DongleSessionInfo.getInstance().setDongleChipId("00000000000");
        DongleSessionInfo.getInstance().setUseXMLTVEpg(true);
        AppSettings settings = new AppSettings(app);
        settings.setLastBouquetId(0);
        settings.setLastBouquetName("TV");
        settings.saveCompletePlaybackInfo(true);
        settings.setParentalControlPin(4321);
        boolean ads = test.getMethodName().startsWith("j27");   // the dongle's info enables adverts, the server's flag is on
        DongleSessionInfo.getInstance().setAdvertEnabled(ads);
        settings.saveShowAds(ads);
        Intent intent = new Intent(app, VlcVideoPlayerActivity.class).putExtra("VLC_CURRENT_CHANNEL", channels.get(0));
        controller = Robolectric.buildActivity(VlcVideoPlayerActivity.class, intent).setup();
        player = controller.get();
        waitUntil("the channel list", () -> !((List<?>) field("mChannelList")).isEmpty());
        tuned();
        waitUntil("the banner", () -> texts(player).contains("News 24"));
    }

    @After
    public void stop() throws Exception {
        if (!player.isDestroyed()) {
            controller.pause().stop().destroy();   // its receiver, players and watchdog would outlive the test
        }
        DongleSessionInfo.getInstance().setAdvertEnabled(false);   // a singleton: later tests get no adverts
        server.destroy();
        server.waitFor();
    }

    /** J4: plays, the banner shows the channel with now/next from the server's EPG, CHANNEL_UP zaps. */
    @Test
    public void j4PlaysZapsAndShowsTheBannerWithNowNext() {
        waitUntil("now/next", () -> texts(player).contains("Evening News") || texts(player).contains("Night News")
                || texts(player).contains("Morning Briefing") || texts(player).contains("Business Today")
                || texts(player).contains("Midday News") || texts(player).contains("World Report")
                || texts(player).contains("Debate"));
        key(player, KeyEvent.KEYCODE_CHANNEL_UP);
        idle(1100);
        assertEquals("Sport One", current().getChName());
        tuned();
        waitUntil("the next banner", () -> texts(player).contains("Sport One"));
    }

    /** Zapping: CHANNEL_UP/DOWN wrap at both ends of the list; digits pick by LCN, a number no channel has the first. */
    @Test
    public void zappingWrapsAndDigitsPickByLcn() {
        key(player, KeyEvent.KEYCODE_CHANNEL_DOWN);
        idle(1100);
        assertEquals("Movie Max", current().getChName());   // the TV list's last (the radio channel is not in it)
        key(player, KeyEvent.KEYCODE_CHANNEL_UP);
        idle(1100);
        assertEquals("News 24", current().getChName());
        key(player, KeyEvent.KEYCODE_3);
        idle(2100);
        idle(1100);
        assertEquals("Kids Channel", current().getChName());
        key(player, KeyEvent.KEYCODE_9);
        key(player, KeyEvent.KEYCODE_9);
        idle(2100);
        idle(1100);
        assertEquals("News 24", current().getChName());
    }

    /** A closed player leaves network changes alone: on a loss it would drop the channel lists. */
    @Test
    public void closedPlayerLeavesNetworkChangesAlone() {
        controller.pause().stop().destroy();
        NetworkStateManager.getInstance().setNetworkConnectivityStatus(false);   // twice: a player skips its first
        NetworkStateManager.getInstance().setNetworkConnectivityStatus(false);
        assertFalse(ChannelListManager.getInstance().getChannelListFromDatabase("ALL").isEmpty());
    }

    /** J5: LEFT opens the short list at the playing channel, also after the system recreates it; picking another one switches to it. */
    @Test
    public void j5ShortListSwitchesChannel() {
        key(player, KeyEvent.KEYCODE_DPAD_LEFT);
        Intent list = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(ChannelListActivity.class.getName(), list.getComponent().getClassName());
        ActivityController<ChannelListActivity> lists = Robolectric.buildActivity(ChannelListActivity.class, list).setup();
        waitUntil("the list", () -> texts(lists.get()).contains("Kids Channel"));
        Activity shortList = lists.recreate().get();
        waitUntil("the list again", () -> texts(shortList).contains("Kids Channel"));
        tap(shortList, "Kids Channel");
        assertTrue(shortList.isFinishing());
        shadowOf(player).receiveResult(list, shadowOf(shortList).getResultCode(), shadowOf(shortList).getResultIntent());
        idle(1100);
        assertEquals("Kids Channel", current().getChName());
    }

    /** J7 without a dongle: RIGHT gets no EPG from it, and the player's keys still work after it (UP zaps). */
    @Test
    public void j7RightWithoutDongleLeavesTheKeysWorking() {
        key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(player, KeyEvent.KEYCODE_CHANNEL_UP);
        idle(1100);
        assertEquals("Sport One", current().getChName());
    }

    /**
     * J5 on a phone: on Movie Max, which ExoPlayer plays, a swipe right on the picture opens the short list, also
     * after a swipe left whose single-channel EPG got nothing without a dongle.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void j5SwipeOnExoPlayersPictureOpensTheShortList() {
        key(player, KeyEvent.KEYCODE_CHANNEL_DOWN);
        idle(1100);
        tuned();
        waitUntil("ExoPlayer's picture", () -> player.exoPlayerView.getVisibility() == View.VISIBLE);
        View screen = player.getWindow().getDecorView();
        for (int direction : new int[] {-1, 1}) {
            long t = android.os.SystemClock.uptimeMillis();
            for (int i = 0; i <= 4; i++) {
                screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * i, i == 0 ? MotionEvent.ACTION_DOWN
                        : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 200 + direction * (50 * i - 100), 300, 0));
            }
        }
        assertEquals(MobileChannelListActivity.class.getName(),
                shadowOf(player).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * J6 and the lock rules: long OK opens the options menu, the remote picks its lock (DOWN to it, OK), and the
     * channel then asks for the PIN.
     */
    @Test
    public void j6OptionsMenuLocksTheChannelAndThePinGuardsIt() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        player.dispatchKeyEvent(down);
        player.dispatchKeyEvent(KeyEvent.changeAction(KeyEvent.changeTimeRepeat(down, 600, 1), KeyEvent.ACTION_DOWN));
        Intent menuIntent = shadowOf(player).getNextStartedActivity();
        assertEquals(PlayerMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        Activity menu = Robolectric.buildActivity(PlayerMenuActivity.class, menuIntent).setup().get();
        String lock = app.getString(R.string.string_app_player_menu_fragment_add_channel_to_parental_control_list);
        waitUntil("the menu", () -> texts(menu).contains(lock));
        for (int i = 0; i < 2; i++) {   // Audio mode, Add to favourites (Remove from favourites is off), Lock channel
            key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(menu, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(100);
        assertEquals(app.getString(R.string.string_app_vlc_toggle_lock_btn_toast1), ShadowToast.getTextOfLatestToast());
        menu.finish();
        ReflectionHelpers.setField(player, "activityOverlay", false);   // as the player's onResume clears it
        // back to the locked channel: the PIN window comes instead of the picture
        key(player, KeyEvent.KEYCODE_CHANNEL_UP);
        idle(1100);
        tuned();
        key(player, KeyEvent.KEYCODE_CHANNEL_DOWN);
        idle(1500);   // a switch within 500 ms of the last one tunes after 400 ms, not 30
        assertEquals(1, current().getIsParental());
        org.robolectric.shadows.ShadowActivity.IntentForResult started;   // the menu was started for a result too
        do {
            started = shadowOf(player).getNextStartedActivityForResult();
        } while (started != null && PlayerMenuActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        Intent pin = started.intent;
        assertEquals(PinTvWindowActivity.class.getName(), pin.getComponent().getClassName());
        PinTvWindowActivity window = Robolectric.buildActivity(PinTvWindowActivity.class, pin).setup().get();
        enterPin(window, "1234");
        assertFalse(window.isFinishing());
        assertEquals(app.getString(R.string.string_app_pin_window_fragment_incorrect_pin), ShadowToast.getTextOfLatestToast());
        enterPin(window, "4321");
        assertTrue(window.isFinishing());
        assertEquals(20, shadowOf(window).getResultCode());
    }

    /**
     * Channel-change status: without signal lock a satellite box says "no signal" and shows no banner; the next
     * locked status hides the message and shows the banner.
     */
    @Test
    public void channelChangeWithoutSignalLockSaysNoSignal() {
        new AppSettings(app).setStbMode("MODE_SAT");
        key(player, KeyEvent.KEYCODE_BACK);
        idle(100);
        assertFalse(texts(player).contains("News 24"));
        broadcast("<ch status=\"1\" isFta=\"1\" signalLock=\"0\"/>");
        String noSignal = app.getString(R.string.string_app_vlc_video_player_activity_no_signal);
        assertTrue(texts(player).contains(noSignal));
        assertFalse(texts(player).contains("News 24"));
        tuned();
        assertFalse(texts(player).contains(noSignal));
        assertTrue(texts(player).contains("News 24"));
    }

    /**
     * J4 with ExoPlayer: when the SDK's player reports an error, the OTT URL goes to ExoPlayer; the stand-in's HLS
     * (News 24) and DASH (Sport One) streams are read to READY, a URL that nothing serves shows ExoPlayer's error.
     */
    @Test
    public void ottUrlFallsBackToExoPlayerWhichPlaysOrShowsItsError() {
        TiViConVideoPlayerViewListener sdkPlayer = ReflectionHelpers.getField(field("tiViConVideoPlayerView"), "listener");
        sdkPlayer.onEncounteredError();
        exoPlayerReady("news24/index.m3u8");
        key(player, KeyEvent.KEYCODE_CHANNEL_UP);
        idle(1100);
        tuned();
        sdkPlayer.onEncounteredError();
        exoPlayerReady("sportone/manifest.mpd");
        current().setOttUrl("https://ott-streams.example/live/sportone/manifest.mpd");   // a host that nothing serves
        sdkPlayer.onEncounteredError();
        waitUntil("ExoPlayer's error", () -> texts(player).contains("Unable to connect to stream."));
    }

    /**
     * J7: the single-channel EPG, opened with the extras RIGHT gives it, lists the channel's events from the server
     * stand-in; picking one shows its details in the player.
     */
    @Test
    public void j7SingleChannelEpgListsTheEventsAndShowsDetails() {
        Intent intent = new Intent(app, SingleEpgListActivity.class).putExtra("progIdx", 1)
                .putExtra("channelName", "News 24").putExtra("tpId", 1).putExtra("sId", 101);
        Activity epg = Robolectric.buildActivity(SingleEpgListActivity.class, intent).setup().get();
        List<String> schedule = List.of("Night News", "Morning Briefing", "Business Today", "Midday News",
                "World Report", "Evening News", "Debate");   // News 24 in the stand-in's epg.json
        waitUntil("the events", () -> texts(epg).stream().filter(schedule::contains).count() >= 3);
        String event = texts(epg).stream().filter(schedule::contains).findFirst().get();
        tap(epg, event);
        assertTrue(epg.isFinishing());
        assertTrue(texts(player).contains(event));
        assertEquals(View.VISIBLE, player.findViewById(R.id.extEpgFrame).getVisibility());
    }

    /**
     * J27, the player's video advert: 7 s after the start a zap asks the server stand-in for one; its clip plays in a
     * full-screen dialog, its impression reaches the stand-in, and after the countdown the exit button skips it back
     * to the zapped channel.
     */
    @Test
    public void j27ZapPlaysTheServersVideoAdUntilItIsSkipped() {
        new File("target/stub-server-test/records/ad_events.jsonl").delete();
        idle(7100);
        key(player, KeyEvent.KEYCODE_CHANNEL_UP);
        waitUntil("the advert", () -> field("currentAlertDialog") != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) field("currentAlertDialog");
        assertTrue(dialog.isShowing());
        View exit = dialog.findViewById(R.id.imgBtnExit);
        assertEquals(View.INVISIBLE, exit.getVisibility());
        Player ad = (Player) field("player");
        assertEquals("https://api.vendor.example/media/streams/live.mp4",
                ad.getCurrentMediaItem().localConfiguration.uri.toString());
        waitUntil("its impression", () -> BackgroundJobsTest.records("ad_events").contains("\"impression\""));
        waitUntil("the clip playing", () -> ad.getPlaybackState() == Player.STATE_READY);
        idle(1100);   // the countdown (skippable after 1 s; the served clip lasts 2 s)
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertTrue(exit.performClick());
        assertFalse(dialog.isShowing());
        waitUntil("skipped", () -> BackgroundJobsTest.records("ad_events").contains("\"skipped\""));
        idle(1100);
        assertEquals("Sport One", current().getChName());
        tuned();
        waitUntil("the channel's banner", () -> texts(player).contains("Sport One"));
    }

    // ---------------------------------------------------------------- helpers

    private void exoPlayerReady(String stream) {
        waitUntil("ExoPlayer ready", () -> player.exoPlayer.getPlaybackState() == Player.STATE_READY);
        assertEquals(1, VlcVideoPlayerActivity.ACTIVE_PLAYER);
        assertEquals("https://api.vendor.example/media/streams/" + stream,
                player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    private void tuned() {
        broadcast(LOCKED);
    }

    private void broadcast(String xml) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("CMD_CB_CHANGE_CHANNEL").putExtra("EXTRA_NAME_STRING_PARAM1", xml));
        idle(100);
    }

    private ChannelCard current() {
        return (ChannelCard) field("currentChannel");
    }

    private Object field(String name) {
        return ReflectionHelpers.getField(player, name);
    }

    private static void enterPin(PinTvWindowActivity window, String pin) {
        GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                window.getSupportFragmentManager());
        GuidedAction field = step.findActionById(1);
        field.setEditTitle(pin);
        step.onGuidedActionEditedAndProceed(field);
        step.onGuidedActionClicked(step.findButtonActionById(GuidedAction.ACTION_ID_OK));
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(Activity activity, String text) {
        View hit = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, hit);
        while (!hit.isClickable() && hit.getParent() instanceof View) {
            hit = (View) hit.getParent();
        }
        assertTrue(hit.performClick());
        idle(100);
    }

    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
