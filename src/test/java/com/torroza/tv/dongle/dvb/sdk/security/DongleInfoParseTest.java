/*
 * Feeds raw 0xFA info replies to the secure-channel service's StatusCallback and checks what it
 * leaves in the DongleStatus singleton. That store outlives each test, so setUp snapshots every
 * instance field by reflection and the @After writes the snapshot back. The chip test sets the
 * service's callbackAction so that the step's result goes out as a local broadcast it can collect.
 * The extra-info test reads the stored flags back through the facade's about-dongle XML and the
 * app's parser.
 */
package com.torroza.tv.dongle.dvb.sdk.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.utils.XMLParsers;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The dongle's info replies (group 0xFA) as the secure-channel service parses them into the dongle store. */
@RunWith(RobolectricTestRunner.class)
public class DongleInfoParseTest {
    private final DongleStatus dongle = DongleStatus.getInstance();
    private final Map<Field, Object> saved = new HashMap<>();
    private onDongleCommunicationStatusHelpText service;
    private StatusCallback callback;

    @Before
    public void setUp() throws Exception {
        for (Field f : DongleStatus.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                Object v = f.get(dongle);
                // A Date is cloned because a stored Date can be changed in place; other values are
                // saved as they are.
                saved.put(f, v instanceof Date ? ((Date) v).clone() : v);
            }
        }
        // The service is built without running onCreate, and the callback is handed the instance
        // directly.
        service = Robolectric.buildService(onDongleCommunicationStatusHelpText.class).get();
        callback = new StatusCallback(service);
    }

    @After
    public void restoreStore() throws Exception {
        for (Map.Entry<Field, Object> e : saved.entrySet()) {
            // Writing back every saved instance field, including fields this test never touched,
            // returns the shared store to its state before the test.
            e.getKey().set(dongle, e.getValue());
        }
    }

    @Test
    public void infoBlockGivesTunerVersionsSerialAndBuildTime() {
        infoBlock();
        assertEquals("TYPE_DVB_C_ANNEX_AC", dongle.getTunerType());
        // customer A1, hardware 2, CAS 3, variation 4
        assertEquals(0xA1020304L, dongle.getSystemId());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, dongle.getDongleSwVersion());
        assertEquals(7, dongle.getDongleSecLoaderVersion());
        assertEquals(0x12345678L, dongle.getDongleSerialId());
        assertEquals(14300, dongle.getDongleSvnRevision());
        assertEquals(2, dongle.getDongleUsbProtocolVersion());
        // MJD 40590 = 1970-01-04, 01:02:03 local at UTC-60 min (0x82: negative, 2 x 30 min)
        assertEquals(-60, dongle.getDongleBuildTimeZone());
        // Worked value: MJD 40587 is 1970-01-01, so 40590 adds 3 days. 01:02:03 is 3723 s, and at
        // UTC-60 min the UTC time is one hour later, giving 266523000 ms.
        assertEquals((3 * 86400 + 3723 + 3600) * 1000L, dongle.getDongleBuildTime().getTime());
    }

    private void infoBlock() {
        // The asserts read these fields big-endian: serial 12 34 56 78, revision 37 DC = 14300,
        // build date 9E 8E = MJD 40590, then the time bytes 1, 2, 3 and the zone byte 0x82.
        byte[] reply = {(byte) 0xFA, 0, 0x3A, (byte) 0xA1, 0x02, 1, 2, 3, 4, 0, 9, 0x03, 0x07,
                0, 0, 0, 0, 0x12, 0x34, 0x56, 0x78, 0x04, 0x37, (byte) 0xDC,
                (byte) 0x9E, (byte) 0x8E, 1, 2, 3, (byte) 0x82, 2, 0};
        try {
            callback.onDataReceived(reply);
        } catch (UnsatisfiedLinkError noNativeModuleOnTheJvm) {
            // the system id goes last to the native module, after the store is filled
        }
    }

    @Test
    public void chipBlockGivesModelChipIdAndVscIdThenReportsTheStepDone() {
        // With callbackAction set to this step, the service reports the parsed result as a local
        // broadcast under that action.
        ReflectionHelpers.setField(service, "callbackAction", "CB_SEC_CH_GET_DONGLE_INFO");
        List<Integer> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", -1));
            }
        }, new IntentFilter("CB_SEC_CH_GET_DONGLE_INFO"));

        // The 51 bytes are a 3-byte header, a 32-byte model field, a 4-byte chip id and a 12-byte
        // VSC id.
        byte[] reply = new byte[3 + 32 + 4 + 12];
        reply[0] = (byte) 0xFA;
        reply[1] = 7;
        reply[2] = 1;
        byte[] model = "TC900".getBytes(StandardCharsets.US_ASCII);
        // The model fills 5 of its 32 bytes, and the zeros after it are not part of the expected
        // name.
        System.arraycopy(model, 0, reply, 3, model.length);
        System.arraycopy(new byte[]{0x2C, (byte) 0xB4, 0x17, (byte) 0xAB}, 0, reply, 35, 4);
        // The trailing spaces are padding; the stored id comes back without them.
        byte[] vsc = "VSC-0042    ".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(vsc, 0, reply, 39, 12);
        dongle.setDongleSvnRevision(14000); // firmware before svn 14279 sends no extra info

        callback.onDataReceived(reply);
        // LocalBroadcastManager delivers on the main looper, so the looper is idled before the
        // results are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("TC900", dongle.getModelName());
        assertEquals(0x2CB417AB, dongle.getDongleChipId());
        assertEquals("VSC-0042", dongle.getDongleVscId());
        assertEquals(List.of(0), results);
    }

    /** The extra-info block's flag nibbles; the app reads the advert flag off the SDK's about-dongle XML. */
    @Test
    public void extraInfoBlockGivesTheFlagsThatTheAppReads() {
        // The info block first fills the store, including svn revision 14300, before the extra
        // block is parsed.
        infoBlock();
        // Only the two flag bytes are set, and every other byte of the block stays zero.
        byte[] reply = new byte[34];
        reply[0] = (byte) 0xFA;
        reply[1] = 8;
        reply[26] = 0;   // zapper mode off
        reply[27] = 1;   // adverts on
        callback.onDataReceived(reply);

        assertEquals(true, dongle.isAdvertEnabled());
        assertEquals(false, dongle.isZapperMode());
        String about = TorrozaDongleInit.getInstance(RuntimeEnvironment.getApplication()).getAboutDongleInfo();
        DongleSessionInfo session = XMLParsers.getInstance().parseAboutDongle(about);
        assertEquals(true, session.isAdvertEnabled());
        assertEquals(false, session.getZapperMode());
    }
}
