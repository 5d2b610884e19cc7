/*
 * Runs DongleCheckActivity under Robolectric on a TV-sized configuration and checks what it shows
 * for the exit flow and for status strings sent through the dongle SDK's listener. launch resets
 * the process-wide singletons, builds the activity and calls initDongleCommunication directly. It
 * then takes the listener out of the SDK singleton by reflection, so each test can call the SDK
 * callbacks itself. Tests advance the main looper's clock with idle so that posted and delayed
 * work runs. They then read the loading text or use showing, which fails unless the latest alert
 * dialog is visible and carries the given string resource as its message.
 */
package com.android.tv.torroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.tv.torroza.utils.Constants;
import com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J32 and the dongle-check rules: what the launcher shows for each status the dongle SDK reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class DongleCheckActivityTest {
    private DongleCheckActivity activity;
    /**
     * The listener held by the SDK singleton, found by field type in launch; it stays null if no
     * field of that type exists, and the tests that call it would then fail.
     */
    private TorroZaDongleInitListener sdk;

    @Before
    public void launch() throws Exception {
        // Clears the SDK singleton and the channel data first, so the getInstance call below
        // returns an instance made in this test, not one an earlier test left behind.
        FirstStartTest.freshProcess();
        activity = Robolectric.buildActivity(DongleCheckActivity.class).setup().get();
        activity.initDongleCommunication();   // what onStart runs after the boot wait
        // Looks at every declared field and keeps the one whose type is the listener interface; if
        // several matched, the last one found would win.
        for (Field f : TorrozaDongleInit.class.getDeclaredFields()) {
            if (f.getType() == TorroZaDongleInitListener.class) {
                f.setAccessible(true);
                sdk = (TorroZaDongleInitListener) f.get(TorrozaDongleInit.getInstance(RuntimeEnvironment.getApplication()));
            }
        }
    }

    /** J32: BACK on the launcher and the menu's Power entry ask first; Yes closes the app. */
    @Test
    public void j32ExitAsksThenClosesTheApp() {
        // The menu's Power entry must raise the same question as BACK, so both entry points are
        // checked against one dialog message.
        activity.switchFragment(Constants.MENU_TITLE_POWER);
        AlertDialog ask = showing(R.string.string_app_dongle_check_activity_want_to_exit);
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // The combined condition is false only when the dialog is gone and the activity is still
        // running, so after No both must hold.
        assertFalse(ask.isShowing() || activity.isFinishing());

        // A full press is dispatched, down and then an up made from the same event, so the test
        // does not depend on which of the two raises the question.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
        showing(R.string.string_app_dongle_check_activity_want_to_exit).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        idle(0);
        // Yes must both show the exiting toast and finish the activity.
        assertEquals(activity.getString(R.string.string_app_dongle_check_activity_exiting),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** No dongle on USB: the LAN scan, then the no-dongle dialog; No closes the app. */
    @Test
    public void noDongleFoundAsksAndNoClosesTheApp() throws InterruptedException {
        // A missing USB dongle must switch the loading text to the network search at once, before
        // any scan result.
        sdk.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST");
        assertEquals(activity.getString(R.string.string_app_dongle_check_activity_searching_for_network_dongle),
                loadingText());
        // the LAN scan runs on its own threads: a few seconds where the machine has a LAN address
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
                && (ShadowAlertDialog.getLatestAlertDialog() == null
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing()); ) {
            idle(50);
            Thread.sleep(50);
        }
        // Fails here if the 30 s ran out without the no-dongle dialog.
        AlertDialog dialog = showing(R.string.string_app_dongle_check_activity_dialog_search_device_msg);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // No must set the application's static exit flag as well as finish the activity.
        assertTrue(TiViConConnectApp.isExitButtonPressed);
        assertTrue(activity.isFinishing());
    }

    /** Authentication refused: Restart / Factory reset dialog; Restart closes the app. */
    @Test
    public void authFailedOffersRestartOrFactoryReset() {
        sdk.onDongleCommunicationStatus("MSG_COMMUNICATION_AUTH_FAILED");
        assertEquals(activity.getString(R.string.string_app_dongle_check_activity_authentication_failed), loadingText());
        AlertDialog dialog = showing(R.string.string_app_dongle_check_activity_signal_connection);
        assertEquals(activity.getString(R.string.string_app_dongle_check_activity_restart),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The neutral label only has to start with the factory-reset string, so any text after it
        // still passes.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString()
                .startsWith(activity.getString(R.string.string_app_dongle_check_activity_factory_reset)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sample expired and a lost link before the menu only say so; a USB crash shows "communication lost",
     * which closes the app when its 5 s count-down ends.
     */
    @Test
    public void failuresBeforeTheMenuAndTheUsbCrash() {
        sdk.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_SAMPLE_EXPIRED");
        // The actual text is passed as the failure message, since only its ending is checked.
        assertTrue(loadingText(), loadingText().endsWith("has expired."));
        sdk.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED");
        assertEquals(activity.getString(R.string.string_app_dongle_check_activity_error_reconnect_dongle),
                loadingText());
        // Two seconds of looper time with no alert dialog: these two failures only change the text
        // and raise nothing.
        idle(2000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        sdk.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_USB_ERROR");
        assertEquals(activity.getString(R.string.string_app_dongle_check_activity_failed_hw_usb_crash), loadingText());
        // The lost-connection dialog is expected about a second after the USB crash text, so 1100
        // ms is allowed.
        idle(1100);
        AlertDialog lost = showing(R.string.string_app_dongle_check_activity_dialog_lost_con_desc);
        // 5200 ms passes the 5 s count-down with 200 ms to spare; by then the dialog must be
        // closed and the activity finishing.
        idle(5200);
        assertFalse(lost.isShowing());
        assertTrue(activity.isFinishing());
    }

    private String loadingText() {
        return ((TextView) activity.findViewById(R.id.loading_textView)).getText().toString();
    }

    /**
     * Moves the main looper's clock on by millis and runs each task due by then; 0 runs only the
     * tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs due work first, so a dialog posted by the last action is shown before it is checked.
     */
    private AlertDialog showing(int message) {
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(activity.getString(message), String.valueOf(shadowOf(dialog).getMessage()));
        return dialog;
    }
}
