package com.torroza.tv.dongle.dvb.sdk.ui.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.updater.OTAFirmwareProcessActivity;
import com.android.tv.torroza.ui.updater.UpdateDongleProcessActivity;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.cas.CasMenuTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/**
 * J19/J23: how the SDK's firmware-update and OTA services read the USB dongle's replies. Both read them from the
 * transport's own transfer (not from the listener they register), so the dongle here answers on its IN endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = UpdateRepliesTest.AnsweringDongle.class)
public class UpdateRepliesTest {
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<?> service;

    /**
     * The dongle's endpoints: OUT bytes are kept; an IN read takes the next reply of its length, else reads zeros, and
     * takes a USB frame or two (the update service divides by the transfer's elapsed milliseconds).
     */
    @Implements(UsbDeviceConnection.class)
    public static class AnsweringDongle extends ShadowUsbDeviceConnection {
        static final Queue<byte[]> replies = new ConcurrentLinkedQueue<>();
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                byte[] reply = replies.peek();
                Arrays.fill(buffer, 0, length, (byte) 0);
                if (reply != null && reply.length == length) {
                    System.arraycopy(replies.poll(), 0, buffer, 0, length);
                }
            } else {
                synchronized (sent) {
                    sent.write(buffer, 0, length);
                }
            }
            return length;
        }
    }

    @Before
    public void setUp() throws Exception {
        AnsweringDongle.replies.clear();
        CasMenuTest.attachUsbDongle();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_TYPE", -1) == 0
                        ? intent.getStringExtra("EXTRA_NAME_STRING_CB_ACTION_STATUS") + " "
                        + intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_STATUS", -1)
                        : "RESULT " + intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", -1));
            }
        }, filter("CB_UPDATE_DONGLE_START", "CB_OTA_FIRMWARE"));
    }

    @After
    public void tearDown() {
        service.destroy();
        TorrozaDongleInit.getInstance(app).destroy();
    }

    /**
     * The flash: the start's status (CSW) byte, then the dongle's upgrade status replies (0xFA06: error flag, stage,
     * percent) until writing reaches 100%; a refused start or an error flag fails the update.
     */
    @Test
    public void firmwareFlashFollowsTheDonglesStatusReplies() throws Exception {
        service = Robolectric.buildService(onDongleCommunicationStatusHelpText.class).create();
        File fw = new File(app.getCacheDir(), "dongle_FORCE_.abs");   // a forced file skips the system-id check
        Files.write(fw.toPath(), new byte[100]);
        AnsweringDongle.sent.reset();
        AnsweringDongle.replies.addAll(List.of(status(0, 0, 0, 0), status(0xFA06, 0, 2, 40), status(0xFA06, 0, 1, 70),
                status(0xFA06, 0, 3, 100)));
        Activity screen = Robolectric.buildActivity(UpdateDongleProcessActivity.class,
                new Intent(app, UpdateDongleProcessActivity.class).putExtra("file", fw.getPath())).setup().get();
        waitUntil(() -> heard.contains("UPDATE_DONGLE_STATUS_DONE 0"));
        // an idle (zero) reply is skipped; the block transfer, then erase, verify and write as the dongle reports them
        assertEquals(List.of("UPDATE_DONGLE_STATUS_TRANSFER 100", "UPDATE_DONGLE_STATUS_ERASE 40",
                "UPDATE_DONGLE_STATUS_VERIFY 70", "UPDATE_DONGLE_STATUS_WRITE 100", "UPDATE_DONGLE_STATUS_DONE 0"),
                heard.subList(heard.size() - 5, heard.size()));
        byte[] sent = AnsweringDongle.sent.toByteArray();
        assertArrayEquals(new byte[]{0, 0, 0, 100}, Arrays.copyOfRange(sent, 0, 4));   // the start: firmware size
        assertArrayEquals("USBC".getBytes(), Arrays.copyOfRange(sent, 8, 12));          // then the block's command
        String shown = ((TextView) screen.findViewById(R.id.activity_update_process_progress_textView)).getText().toString();
        assertTrue(shown, shown.startsWith(app.getString(R.string.string_app_guide_dongle_ota_update_fragment_update_dongle_second_detail)));

        heard.clear();   // the dongle refuses the start (CSW status bit 0): nothing is transferred
        byte[] refused = new byte[13];
        refused[12] = 1;
        AnsweringDongle.replies.add(refused);
        TorrozaDongleInit.getInstance(app).startUpdateDongleFromFile(fw.getPath());
        waitUntil(() -> heard.contains("RESULT 1"));
        assertEquals(List.of("RESULT 1"), heard);

        heard.clear();   // the dongle reports an error while writing
        AnsweringDongle.replies.add(status(0xFA06, 1, 3, 10));
        TorrozaDongleInit.getInstance(app).startUpdateDongleFromFile(fw.getPath());
        waitUntil(() -> Collections.frequency(heard, "RESULT 1") == 2);
        assertEquals(List.of("UPDATE_DONGLE_STATUS_TRANSFER 100", "RESULT 1", "RESULT 1"),
                heard.subList(heard.size() - 3, heard.size()));   // (the blocks' size is the service's)
    }

    /**
     * Broadcast OTA: the service polls the firmware-start reply (0xFA0D) while it says "not ready" (1), then waits for
     * the file list; BACK on the screen stops the job, which then fails.
     */
    @Test
    public void otaWaitsUntilTheDongleHasTheFirmware() {
        service = Robolectric.buildService(onDongleGetIntegerData.class).create();
        AnsweringDongle.replies.add(otaStart(1));
        OTAFirmwareProcessActivity screen = Robolectric.buildActivity(OTAFirmwareProcessActivity.class).setup().get();
        TextView text = screen.findViewById(R.id.activity_ota_firmware_process_textView);
        waitUntil(() -> AnsweringDongle.replies.isEmpty());
        waitUntil(() -> false, Duration.ofMillis(1500));   // idle replies keep it waiting
        assertEquals(List.of("OTA_FIRMWARE_STATUS_WAIT_START 0"), heard);
        assertTrue(text.getText().toString(), text.getText().toString().endsWith("Waiting to check starting OTA Firmware..."));

        AnsweringDongle.replies.add(otaStart(0));
        waitUntil(() -> heard.contains("OTA_FIRMWARE_STATUS_WAIT_FILELIST 0"));
        assertTrue(text.getText().toString(), text.getText().toString().endsWith("Waiting OTA File List..."));

        screen.onBackPressed();
        waitUntil(() -> heard.contains("RESULT 1"));
        assertEquals(app.getString(R.string.string_app_dongle_check_activity_update_dongle_failed), text.getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** An 8-byte reply (and an empty CSW) as the update service reads it: id, error flag, stage, percent. */
    private static byte[] status(int id, int error, int stage, int percent) {
        return new byte[]{(byte) (id >> 8), (byte) id, (byte) error, (byte) stage, (byte) percent, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /** The 8-byte firmware-start reply as the OTA service reads it: 0xFA0D, ready flag, CRC-32. */
    private static byte[] otaStart(int notReady) {
        byte[] reply = new byte[8 + 13];
        reply[0] = (byte) 0xFA;
        reply[1] = 0x0D;
        reply[2] = (byte) notReady;
        reply[3] = 0x12;
        return reply;
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    private void waitUntil(BooleanSupplier done) {
        assertTrue("timed out", waitUntil(done, Duration.ofSeconds(20)));
    }

    private boolean waitUntil(BooleanSupplier done, Duration most) {
        long end = System.currentTimeMillis() + most.toMillis();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }
}
