/*
 * Drives the update screens and online checks end to end under Robolectric against a local server
 * process that serves a per-test copy of its data folder. Each test triggers a check, or opens
 * UpdateMenuActivity, and then polls through waitUntil until an expected text, fragment or result
 * appears. Between polls, waitUntil starts whatever services the app has asked for, which lets
 * service-backed downloads and transfers actually run. Results are read from the status list the
 * callbacks fill, the files written to the cache dir and the intents the menu starts next. Tests
 * that reach a flash or OTA screen end by confirming it reports the failure.
 */
package com.android.tv.torroza.ui.updater;

import static com.android.tv.torroza.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.tv.torroza.FirstStartTest;
import com.android.tv.torroza.R;
import com.android.tv.torroza.TestSupport;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.models.UpdateDataModel;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.models.customizationModels.CustomizationResponse;
import com.google.gson.Gson;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** J19-J23 (updates) on a TV without a dongle, against the operator-server stand-in run on a copy of its data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class UpdatesTest {
    /**
     * Services built so far, keyed by class name, so each is created once and later start intents
     * reach the same instance; tearDown destroys every entry.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Filled by the check callbacks as "status update" strings; waits poll it for non-empty, so it
     * must be cleared before each new check.
     */
    private final List<String> results = new ArrayList<>();
    private Application app;
    private Process server;
    /**
     * The copied data folder; tests rewrite files in it (store.json, the firmware file) to change
     * what the server hands out.
     */
    private Path data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FirstStartTest.freshProcess();
        // Clearing the static singleton makes the next getInstance build a new manager, so
        // receivers registered by earlier tests in this JVM no longer get this test's broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");   // receivers of earlier tests
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Retrofit on Android hands Call callbacks to the main thread (see RobolectricHost)
        String vm = System.getProperty("java.vm.name");
        // Retrofit picks its platform once, when retrofit2.Platform is initialised, by reading
        // java.vm.name; loading the class under "Dalvik" selects the Android platform, and
        // restoring the name afterwards keeps the rest of the JVM unaffected.
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Working on a copy leaves the source data intact when a test rewrites files; the server
        // is then pointed at that copy.
        data = TestSupport.serverDataCopy();
        server = TestSupport.serve("--data", data.toString());
        // the SDK with its USB transport made, as the app leaves it after finding no USB dongle
        TorrozaDongleInit.getInstance(app);
        new com.torroza.tv.dongle.dvb.sdk.DongleConnection(app);
        // Starts any services the app requested while the SDK objects above were being made.
        startServices();
    }

    @After
    public void tearDown() throws Exception {
        // The customization parsed in j21 lives in a singleton, so it is cleared to keep it out of
        // the next test.
        DongleSessionInfo.getInstance().cleanCustomizationData();
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        server.destroy();
        // Waiting for the exit ensures the server has fully stopped before the next setUp starts a
        // new one.
        server.waitFor();
    }

    /** J20: the online check finds the firmware, the download shows progress, the flash goes to the dongle. */
    @Test
    public void j20OnlineFirmwareIsDownloadedThenFlashedThroughTheSdk() throws Exception {
        // The callback records "status update", so "UPDATE true" below means the check found
        // firmware to offer.
        new OnLineDongleInfo((status, update) -> results.add(status + " " + update)).downloadDongleInfo();
        waitUntil("the firmware check", () -> !results.isEmpty());
        assertEquals("UPDATE true", results.get(0));

        FragmentActivity menu = forcedOnLine(UpdateDataModel.TYPE_DONGLE_FW);
        // Both conditions are awaited: the progress text and action 1 (Next) becoming enabled,
        // before the file is compared.
        waitUntil("the download", () -> texts(menu).contains("100%") && current(menu).findActionById(1).isEnabled());
        File fw = new File(app.getCacheDir(), "dongle-fw-3.0.0.0.15000.abs");
        // Equal MD5s of the server's file and the cached download show the bytes arrived whole and
        // unchanged.
        assertEquals(md5(data.resolve("storage/dongle-firmware/dongle-fw-3.0.0.0.15000.abs")), md5(fw.toPath()));
        assertTrue(texts(menu).toString(), texts(menu).contains("Download complete. Ready to update."));

        current(menu).onGuidedActionClicked(current(menu).findActionById(1));   // Next
        // Next starts the flash screen with the cached file's path in the "file" extra.
        Intent flash = shadowOf(menu).getNextStartedActivity();
        assertEquals(UpdateDongleProcessActivity.class.getName(), flash.getComponent().getClassName());
        assertEquals(fw.getPath(), flash.getStringExtra("file"));
        assertNoDongleFailure(flash, UpdateDongleProcessActivity.class);
    }

    /** J21: the update menu's channel-list entry finds list 7 and downloads it from the channel-list folder. */
    @Test
    public void j21ChannelListFromTheUpdateMenu() {
        // With a BIN channel-list type set, the menu's only entry is the channel-list update, as
        // the next assertion checks.
        DongleSessionInfo.getInstance().parseCustomizationData(
                new Gson().fromJson("{\"useWMSChannelListType\": \"BIN\"}", CustomizationResponse.class));
        FragmentActivity menu = Robolectric.buildActivity(UpdateMenuActivity.class).setup().get();
        assertEquals(List.of("Channel list online update"), actionTitles(menu));
        current(menu).onGuidedActionClicked(current(menu).getActions().get(0));
        waitUntil("the offer", () -> current(menu) instanceof OnLineUpdateServiceFragment);
        current(menu).onGuidedActionClicked(current(menu).findActionById(1));   // Yes
        waitUntil("the download", () -> texts(menu).contains("100%") && current(menu).findActionById(1).isEnabled());
        assertTrue(texts(menu).toString(), texts(menu).contains("Downloading the new channel list…"));
        // The list found online is list 7, which is why the downloaded file is named chlist-7.bin.
        assertTrue(new File(app.getCacheDir(), "chlist-7.bin").isFile());
        current(menu).onGuidedActionClicked(current(menu).findActionById(1));
        // The final Next hands the flash step the channel-list update type instead of the firmware
        // type.
        assertEquals(UpdateDataModel.TYPE_DONGLE_CHLIST, shadowOf(menu).getNextStartedActivity().getStringExtra("updateType"));
    }

    /** J19: the file entry lists the firmware files of the USB stick; the chosen one goes to the flash. */
    @Test
    public void j19FirmwareFromAUsbStick() throws Exception {
        // With the dongle marked connected, action 0 of the menu is the file entry clicked below.
        new AppSettings(app).setDongleConnected(true);
        // The app's external files dir is reported as removable, so getStorageList lists it and
        // its first entry serves as the stick.
        ShadowEnvironment.setExternalStorageRemovable(app.getExternalFilesDir(null), true);   // a USB stick
        File stick = Utils.getStorageList().get(0);
        Files.writeString(new File(stick, "dongle-fw.zip").toPath(), "firmware");
        // A non-firmware file is written beside the zip so the assertion below shows the list
        // leaves it out.
        Files.writeString(new File(stick, "notes.txt").toPath(), "not firmware");
        FragmentActivity menu = Robolectric.buildActivity(UpdateMenuActivity.class).setup().get();
        current(menu).onGuidedActionClicked(current(menu).findActionById(0));
        waitUntil("the file list", () -> current(menu) instanceof UpdateDongleFromFileFragment);
        assertEquals(List.of("dongle-fw.zip"), actionTitles(menu));
        current(menu).onGuidedActionClicked(current(menu).getActions().get(0));
        Intent flash = shadowOf(menu).getNextStartedActivity();
        assertEquals(new File(stick, "dongle-fw.zip").getPath(), flash.getStringExtra("file"));
        assertNoDongleFailure(flash, UpdateDongleProcessActivity.class);
    }

    /** J22 and the version comparison: the store page's listed version against the app's. */
    @Test
    public void j22ApkUpdateOfferedOnlyForANewerListedVersion() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // A package with this name is installed, so the check finds it present.
        shadowOf(app.getPackageManager()).installPackage(gms);
        Map<String, String> listed = new HashMap<>();
        // Each listed version is paired with the result expected for it; only the newer one yields
        // "UPDATE true".
        listed.put("3.M20241227.0-rev-ab445e7a1", "NO_UPDATE false");   // the same build
        listed.put("3.M20241226.9-rev-0000000", "NO_UPDATE false");     // older
        listed.put("3.M20250301.0-rev-1234567", "UPDATE true");         // newer
        for (Map.Entry<String, String> e : listed.entrySet()) {
            // The server copy's store.json is rewritten before each round, so each check reads
            // that round's version.
            Files.writeString(data.resolve("store.json"), "{\"apps\": {\"" + app.getPackageName()
                    + "\": {\"name\": \"TV Dongle\", \"version\": \"" + e.getKey() + "\"}}}");
            // Cleared so the wait below sees only this round's result.
            results.clear();
            new OnLineAPKInfo((status, update) -> results.add(status + " " + update), app.getPackageName()).downloadAPKInfo();
            waitUntil("the store check", () -> !results.isEmpty());
            // The version serves as the assertion message, so a failure names the round that
            // failed.
            assertEquals(e.getKey(), List.of(e.getValue()), results);
        }
        // accepting in the update menu hands the app's store page to the store
        FragmentActivity menu = Robolectric.buildActivity(UpdateMenuActivity.class).setup().get();
        ((UpdateMenuFragment) current(menu)).onUpdateAPKTaskCompleted("UPDATE", true);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(menu).getNextStartedActivity().getData().toString());
    }

    /** J23: the OTA screen starts the SDK's OTA service, which asks the dongle and reports the failure. */
    @Test
    public void j23OtaFirmwareScreenRunsTheSdkOtaService() {
        assertNoDongleFailure(new Intent(app, OTAFirmwareProcessActivity.class), OTAFirmwareProcessActivity.class);
    }

    /** File checks: a download that differs from the server's size and MD5 is refused, Next stays off. */
    @Test
    public void aDownloadThatFailsTheChecksIsRefused() throws Exception {
        // The check runs before the firmware file is altered, so what it reports belongs to the
        // original file; the download then fetches the changed bytes.
        new OnLineDongleInfo((status, update) -> results.add(status)).downloadDongleInfo();
        waitUntil("the firmware check", () -> !results.isEmpty());
        Files.writeString(data.resolve("storage/dongle-firmware/dongle-fw-3.0.0.0.15000.abs"), "changed on the way");
        FragmentActivity menu = forcedOnLine(UpdateDataModel.TYPE_DONGLE_FW);
        waitUntil("the check", () -> texts(menu).contains("There is a problem with the downloaded file"));
        // Action 1 (Next) stays disabled after the failed check, so no flash can be started.
        assertFalse(current(menu).findActionById(1).isEnabled());
    }

    // ---------------------------------------------------------------- helpers

    private FragmentActivity forcedOnLine(String type) {
        // forceOnLine and updateType open the menu directly on the online path for the given
        // update type.
        Intent intent = new Intent(app, UpdateMenuActivity.class).putExtra("forceOnLine", true).putExtra("updateType", type);
        return Robolectric.buildActivity(UpdateMenuActivity.class, intent).setup().get();
    }

    /** Without a dongle the SDK's transfer fails at the USB transport: the screen says so and closes. */
    private void assertNoDongleFailure(Intent intent, Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        String failed = app.getString(R.string.string_app_dongle_check_activity_update_dongle_failed);
        // The screen passes once its text contains the failure string; closing is not checked
        // here.
        waitUntil("the failure", () -> texts(activity).contains(failed));
    }

    private static GuidedStepSupportFragment current(FragmentActivity activity) {
        // Looked up on every call because the current guided step changes as the flow moves
        // forward, so a cached fragment would go stale.
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    private static List<String> actionTitles(FragmentActivity activity) {
        List<String> titles = new ArrayList<>();
        // Titles are kept in action order, so assertions compare both the entries and their order.
        current(activity).getActions().forEach(a -> titles.add(a.getTitle().toString()));
        return titles;
    }

    private static String md5(Path file) throws Exception {
        // Reads the whole file into memory and returns its MD5 as lowercase hex.
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file)));
    }

    private void waitUntil(String what, BooleanSupplier done) {
        // startServices runs between polls, so services requested while waiting start and can
        // finish the work being awaited.
        TestSupport.waitUntil(what, done, this::startServices);
    }

    /** Starts the services the app asked for, as the host does. */
    @SuppressWarnings("unchecked")
    private void startServices() {
        // getNextStartedService removes each intent it returns and yields null once the queue is
        // empty, so the loop drains every pending request.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // A service is built and created only on its first request; later intents reuse it.
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
                } catch (ClassNotFoundException e) {
                    // A class missing from the classpath cannot be built, so its intent is
                    // dropped.
                    continue;
                }
            }
            // Every intent, the first included, is delivered through startCommand with flags 0 and
            // start id 1.
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
    }
}
