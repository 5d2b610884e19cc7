/*
 * Robolectric tests that drive the menu's fragments inside a bare FragmentActivity at television
 * size: the TV and radio channel grids, channel search, the app launcher grids and the news page.
 * Each test first seeds state: channels through ChannelListManager, installed packages through the
 * shadow package manager, or customization through DongleSessionInfo. It then swaps a fragment
 * into the content view with show, drives it with keys, clicks or search queries, and reads the
 * started Intent from the activity's shadow. Loading that finishes later is awaited with
 * waitUntil, which advances the main looper until a condition holds or 20 seconds of real time
 * pass.
 */
package com.android.tv.torroza;

import static com.android.tv.torroza.TestSupport.find;
import static com.android.tv.torroza.TestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.apps.helpers.AppDataManage;
import com.android.tv.torroza.ui.apps.model.AppCard;
import com.android.tv.torroza.ui.apps.tv.ApplicationsFragment;
import com.android.tv.torroza.ui.apps.tv.HomeApplicationsFragment;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.channels.tv.RadioChannelGridFragment;
import com.android.tv.torroza.ui.channels.tv.TvChannelGridFragment;
import com.android.tv.torroza.ui.menu.NewsFragment;
import com.android.tv.torroza.ui.menu.WebViewActivity;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.search.SearchChannelListActivity;
import com.android.tv.torroza.ui.search.SearchChannelListFragment;
import com.android.tv.torroza.ui.search.SearchMainMenuFragment;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndProgramsDBHandler;
import com.android.tv.torroza.wms.models.customizationModels.CustomizationResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J11 search, J12 channel grids, J13 home and app launcher: the menu's fragments over stored channels and apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class BrowseSearchAppsTest {
    /**
     * Host for every fragment the tests show; j11PlayerSearchTellsThePlayerTheChannelPicked
     * replaces it with a SearchChannelListActivity, so find, texts and isFinishing then look at
     * that screen.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs the shared fresh-process setup before any activity is built, so the activity below
        // is created after it.
        FirstStartTest.freshProcess();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The static dongleCtx is pointed at this test's activity, so code that reads that field
        // gets the current host.
        DongleCheckActivity.dongleCtx = activity;
    }

    @After
    public void tearDown() {
        // customize writes into the DongleSessionInfo singleton, which outlives a test; clearing
        // it keeps a blacklist or whitelist from changing the app lists seen by later tests.
        DongleSessionInfo.getInstance().cleanCustomizationData();
    }

    /** J12: Channels lists the TV channels, Radio the radio ones; OK on a card opens the player on it. */
    @Test
    public void j12GridsListTvAndRadioApartAndOkPlaysTheChannel() {
        // Two TV channels and one radio channel, so each grid must leave out the other kind.
        store(channel(1, "News 24", "TV"), channel(2, "Sport One", "TV"), channel(5, "Radio Classic", "RADIO"));
        show(new RadioChannelGridFragment());
        // The grid fills after the fragment is attached, so the test polls for the radio card
        // before checking that a TV name is absent.
        waitUntil("the radio grid", () -> texts().contains("Radio Classic"));
        // The screen's text is the failure message, so a wrong grid shows what it listed.
        assertFalse(texts(), texts().contains("News 24"));
        show(new TvChannelGridFragment());
        waitUntil("the TV grid", () -> texts().contains("Sport One"));
        assertFalse(texts(), texts().contains("Radio Classic"));
        // The asserts below expect the focused card to be News 24, the lowest-numbered TV channel,
        // when OK is pressed.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // getNextStartedActivity takes the oldest Intent not yet read, here the one the OK press
        // started.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VlcVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The chosen channel travels to the player as a Parcelable extra under
        // VLC_CURRENT_CHANNEL.
        assertEquals("News 24", ((ChannelCard) play.getParcelableExtra("VLC_CURRENT_CHANNEL")).getChName());
    }

    /** J12: with no channels stored, the grid asks for a scan and Yes opens the channel search. */
    @Test
    public void j12AnEmptyGridOffersTheScan() {
        // No channels are stored first, so the grid finds none and raises its scan prompt.
        show(new TvChannelGridFragment());
        String scan = activity.getString(R.string.string_app_channel_grid_fragment_channel_scan);
        // Both the null check and the message comparison are needed, because the dialog appears
        // later and a different dialog could be the latest one.
        waitUntil("the scan prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && scan.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The Yes button is clicked directly on the dialog, with no key handling involved.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the click run before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChannelSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** J11: the text in the search bar finds the channel; picking the result plays it. */
    @Test
    public void j11SearchFindsTheChannelAndPlaysThePickedOne() {
        store(channel(1, "News 24", "TV"), channel(2, "Sport One", "TV"));
        SearchMainMenuFragment search = show(new SearchMainMenuFragment());
        // type returns only once the header names this query, so the results read next belong to
        // "sport".
        type(search, "sport");
        assertEquals("Channels - sport", header(search));
        // find returns the view carrying the name; the loop climbs its parents to the first
        // clickable one, which is the card that reacts to a click.
        View card = find(activity.getWindow().getDecorView(), "Sport One");
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        card.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VlcVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Sport One", ((ChannelCard) play.getParcelableExtra("VLC_CURRENT_CHANNEL")).getChName());
    }

    /** J11 from the player's channel list: its search screen (as the search orb opens it) tells the player the pick. */
    @Test
    public void j11PlayerSearchTellsThePlayerTheChannelPicked() {
        store(channel(1, "News 24", "TV"), channel(2, "Sport One", "TV"));
        // Collects every broadcast sent with the CMD_VIDEO_PLAYER_MENU action; the asserts read
        // the first one.
        List<Intent> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("CMD_VIDEO_PLAYER_MENU"));
        Intent open = new Intent(activity, SearchChannelListActivity.class);
        // resolveActivity returns null when the activity is not declared in the manifest, so this
        // checks the declaration and not just the class.
        assertTrue("registered in the manifest", open.resolveActivity(activity.getPackageManager()) != null);
        // Reassigning activity makes the find, texts and isFinishing calls below work on the
        // search screen.
        activity = Robolectric.buildActivity(SearchChannelListActivity.class, open).setup().get();
        SearchChannelListFragment search = (SearchChannelListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        search.setSearchQuery("sport", false);
        // The results adapter starts empty and fills after the query, so the card is only looked
        // up once at least one row is there.
        waitUntil("results", () -> search.getResultsAdapter().size() > 0);
        View card = find(activity.getWindow().getDecorView(), "Sport One");
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sport One was built by channel(2, ...): sId 102, and program index, number and LCN all
        // 2. PARA1 being 2 therefore rules out the sId.
        assertEquals("CMD_PLAYER_SWITCH_CHANNEL", told.get(0).getStringExtra("CMD"));
        assertEquals(2, told.get(0).getIntExtra("PARA1", -1));
        // After telling the player, the search screen closes itself.
        assertTrue(activity.isFinishing());
    }

    /** Search matching: the name or the channel number holds the text, in any case; no match says so. */
    @Test
    public void searchMatchesNameOrNumberIgnoringCaseAndSaysWhenNothingMatches() {
        // Channel 15 makes number matching visible. "5" hits only 15, since no name contains 5.
        // "2" hits News 24 by name and Sport One by its number 2.
        store(channel(1, "News 24", "TV"), channel(2, "Sport One", "TV"), channel(15, "Radio Classic", "RADIO"));
        SearchMainMenuFragment search = show(new SearchMainMenuFragment());
        // Upper-case input still finds "Sport One", showing that matching ignores case.
        type(search, "SPORT");
        assertEquals("[Sport One]", results(search));
        type(search, "5");
        assertEquals("[Radio Classic]", results(search));
        type(search, "2");
        assertEquals("[News 24, Sport One]", results(search));
        type(search, "zzz");
        // With no match the header reads "No channels found - " plus the query, and the row stays,
        // empty.
        assertEquals("No channels found - zzz", header(search));
        assertEquals("[]", results(search));
    }

    /** J13: Home and Apps list Live TV, the installed apps and store cards; OK on a card launches its app or opens its store page. */
    @Test
    public void j13HomeAndAppsLaunchAnInstalledAppOrOpenTheStorePage() {
        install("com.example.weather");
        // Grid positions are taken from AppDataManage's list, on the assumption that both grids
        // show the cards in that order.
        List<String> names = names(new AppDataManage(activity).getLaunchAppList());
        int weather = names.indexOf("com.example.weather");
        // com.netflix.ninja is not installed here, so its index is that of a store card.
        int store = names.indexOf("com.netflix.ninja");
        for (Fragment grid : List.of(new HomeApplicationsFragment(), new ApplicationsFragment())) {
            show(grid);
            // Waiting until an ImageCardView holds focus means the grid is built; pick then starts
            // from index 0, the card assumed to be focused first.
            waitUntil("the app grid", () -> activity.getWindow().getDecorView().findFocus() instanceof ImageCardView);
            pick(0, weather);
            Intent launch = shadowOf(activity).getNextStartedActivity();
            assertEquals(new ComponentName("com.example.weather", "com.example.weather.MainActivity"), launch.getComponent());
            // Launching does not move focus, so the second pick starts from the weather card.
            pick(weather, store);
            assertEquals("market://details?id=com.netflix.ninja", shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    /**
     * App categorising: Live TV first, a store card for each home video app not installed, the installed apps but
     * launchers and settings; a blacklist drops the listed apps, a whitelist shows only its own, installed or not.
     */
    @Test
    public void appListFollowsTheCategoriesAndTheCustomizedListMode() {
        // Three installed packages: an ordinary app, one that otherwise gets a store card, and one
        // expected to be left out although installed the same way.
        install("com.example.weather");
        install("com.netflix.ninja");
        install("com.example.launcher");
        List<String> all = names(new AppDataManage(activity).getLaunchAppList());
        assertEquals("LIVETV", all.get(0));
        assertEquals("com.amazon.amazonvideo.livingroom", all.get(1));
        // Installed apps come after the tv.wuaki entry in the list.
        assertTrue(all.indexOf("com.example.weather") > all.indexOf("tv.wuaki"));
        // Exactly one entry for the package, because once it is installed it appears as an app and
        // not also as a store card.
        assertEquals(1, all.stream().filter("com.netflix.ninja"::equals).count());   // installed: no store card
        assertFalse(all.contains("com.example.launcher"));
        assertFalse(all.contains(activity.getPackageName()));   // the app itself

        // Weather is installed and Media Player is not, so the two list modes can be told apart.
        String apps = "{\"apps\": [{\"appName\": \"Weather\", \"appLogoUrl\": \"\", \"appPackageName\": \"com.example.weather\"},"
                + " {\"appName\": \"Media Player\", \"appLogoUrl\": \"\", \"appPackageName\": \"com.example.mediaplayer\"}]}";
        customize("BLACKLIST", apps);
        List<String> black = names(new AppDataManage(activity).getLaunchAppList());
        assertFalse(black.contains("com.example.weather"));
        // Only weather is removed; Media Player was never listed, so the blacklist takes exactly
        // one card, all.size() - 1.
        assertEquals(all.size() - 1, black.size());

        customize("WHITELIST", apps);
        List<AppCard> white = new AppDataManage(activity).getLaunchAppList();
        // Under a whitelist only its own apps remain, in the JSON's order, and the uninstalled one
        // is still listed.
        assertEquals(List.of("com.example.weather", "com.example.mediaplayer"), names(white));
        // getDataDir carries the INSTALLED or NOT_INSTALLED marker for whitelisted cards.
        assertEquals("INSTALLED", white.get(0).getDataDir());
        assertEquals("NOT_INSTALLED", white.get(1).getDataDir());
    }

    /** News: the rows come from the server stand-in; the advert card opens WebViewActivity on its site. */
    @Test
    public void newsListsTheServersItemsAndTheAdvertOpensItsSite() throws Exception {
        // Starts the separate server process the news rows are fetched from; the finally block
        // destroys it.
        Process server = serve();
        // Kept so the finally block can put the session's chip id back after the test changes it.
        String chipId = DongleSessionInfo.getInstance().getDongleChipId();
        try {
            DongleSessionInfo.getInstance().setDongleChipId("00000000000");
            show(new NewsFragment());
            waitUntil("the news rows", () -> texts().contains("Upgrade your package"));
            assertTrue(texts(), texts().contains("Mountain Trail"));
            View advert = find(activity.getWindow().getDecorView(), "Upgrade your package");
            while (!advert.isClickable()) {
                advert = (View) advert.getParent();
            }
            advert.performClick();
            Intent site = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
            // The WebViewActivity is built from the captured Intent to check the page it actually
            // loads.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, site).setup().get();
            // The WebView is the first child of the content view.
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("https://api.vendor.example/news/page?id=21", shadowOf(web).getLastLoadedUrl());
        } finally {
            DongleSessionInfo.getInstance().setDongleChipId(chipId);
            server.destroy();
            // waitFor makes sure the process has exited before the next test starts its own.
            server.waitFor();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static ChannelCard channel(int number, String name, String type) {
        // Builds an OTT channel whose program index, number and LCN all equal number, with sId
        // shifted by 100: channel(2, ...) gives sId 102 and a stream URL ending
        // /live/2/index.m3u8.
        ChannelCard c = new ChannelCard();
        c.setsId(100 + number);
        c.setProgIdx(number);
        c.setChannelNumber(number);
        c.setLcn(number);
        c.setChName(name);
        c.setChannelType(type);
        c.setTunerType("TYPE_OTT");
        c.setOttUrl("https://ott-streams.example/live/" + number + "/index.m3u8");
        return c;
    }

    private static void store(ChannelCard... cards) {
        // The varargs are copied into a mutable ArrayList rather than passed as the immutable
        // List.of result.
        ChannelListManager.getInstance().addChannelListToDatabase(new ArrayList<>(List.of(cards)));
    }

    private void customize(String mode, String apps) {
        // Builds a customization with home apps shown, the given list mode and app JSON, and hands
        // it both to the session singleton and to the database, since app-list code may read
        // either.
        CustomizationResponse customization = new CustomizationResponse();
        customization.setShowHomeApp(true);
        customization.setUseApplicationListMode(mode);
        customization.setAppListJson(apps);
        DongleSessionInfo.getInstance().parseCustomizationData(customization);
        ChannelsAndProgramsDBHandler.getInstance().saveApkCustomizations(customization);
    }

    /** A package with a launcher activity, as the host installs them. */
    private void install(String packageName) {
        // Registers a package, its MainActivity, and a MAIN plus LEANBACK_LAUNCHER filter, so a
        // query for TV launcher activities finds it; the class name is packageName +
        // ".MainActivity".
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.publicSourceDir = "/data/app/" + packageName + "/base.apk";
        ActivityInfo main = new ActivityInfo();
        main.packageName = packageName;
        main.name = packageName + ".MainActivity";
        main.applicationInfo = info.applicationInfo;
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, main.name), filter);
    }

    /**
     * Reduces app cards to package names in list order, so lists can be compared and indexed.
     */
    private static List<String> names(List<AppCard> cards) {
        List<String> names = new ArrayList<>();
        for (AppCard card : cards) {
            names.add(card.getPackageName());
        }
        return names;
    }

    private <F extends Fragment> F show(F fragment) {
        // commitNow attaches the fragment before returning, so the test can use its views and
        // adapters at once.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Moves the focus from one card of a 5-column app grid to another with the arrow keys and presses OK. */
    private void pick(int from, int to) {
        // Rows are index / 5 and columns index % 5; each loop steps toward the target by signum.
        // From 0 to 7: row 0 to 1 is one DOWN, column 0 to 2 is two RIGHT, then CENTER.
        for (int i = from / 5; i != to / 5; i += Integer.signum(to / 5 - i)) {
            key(to / 5 > i ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
        for (int i = from % 5; i != to % 5; i += Integer.signum(to % 5 - i)) {
            key(to % 5 > i ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Puts the text in the search bar (as typing or speech does) and waits for the result row of that text. */
    private void type(SearchMainMenuFragment search, String text) {
        search.setSearchQuery(text, false);
        // Waiting for the header to end with this text keeps results of an earlier query from
        // being read.
        waitUntil("results for " + text, () -> header(search).endsWith(" - " + text));
    }

    private static String header(SearchMainMenuFragment search) {
        // Returns "" while no row exists yet, so the waitUntil check can run before results arrive
        // without failing.
        return search.getResultsAdapter().size() == 0 ? ""
                : ((ListRow) search.getResultsAdapter().get(0)).getHeaderItem().getName();
    }

    private static String results(SearchMainMenuFragment search) {
        List<String> names = new ArrayList<>();
        // Reads only the first row; after a query with no matches that row has no items and the
        // result is "[]".
        ListRow row = (ListRow) search.getResultsAdapter().get(0);
        for (int i = 0; i < row.getAdapter().size(); i++) {
            names.add(((ChannelCard) row.getAdapter().get(i)).getChName());
        }
        return names.toString();
    }

    private String texts() {
        return TestSupport.texts(activity).toString();
    }

    private void key(int code) {
        TestSupport.key(activity, code);
        // Idling after each key lets the focus move or click the key caused run before the next
        // key.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(String what, BooleanSupplier done) {
        // The 20-second deadline is real time. Each pass advances the looper by 100 ms and sleeps
        // 30 ms so work on other threads can progress; the timeout is asserted before the
        // condition is checked, and do-while idles at least once.
        long end = System.currentTimeMillis() + 20_000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        } while (!done.getAsBoolean());
    }
}
