/*
 * Simulates a dongle authentication by setting a chip id in the shared DongleStatus, sending the
 * auth-start broadcast locally with result 0 and draining the main looper. It then checks which
 * listener callbacks the SDK fired in response. A proxy listener records each single-String call
 * as "method:value", so the assertions see the exact calls and their order. tearDown resets the
 * chip id because DongleStatus is a singleton shared across tests.
 */
package com.torroza.tv.dongle.dvb.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The checks that run when the dongle reports its authentication: sample chips and SDK match. */
@RunWith(RobolectricTestRunner.class)
public class DongleChecksTest {
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        DongleStatus.getInstance().setDongleChipId(0);
    }

    private void authenticateWithChip(int chipId) {
        Context context = RuntimeEnvironment.getApplication();
        TorrozaDongleInit init = TorrozaDongleInit.getInstance(context);
        init.setCustomObjectListener((TorroZaDongleInitListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TorroZaDongleInitListener.class}, (proxy, method, args) -> {
                    // Only calls with one String argument are recorded; any others are ignored,
                    // and returning null is fine for callbacks that return nothing.
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        heard.add(method.getName() + ":" + args[0]);
                    }
                    return null;
                }));
        // Set before the broadcast so the checks find this chip id when the result arrives.
        DongleStatus.getInstance().setDongleChipId(chipId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CB_SEC_CH_START_AUTH")
                .putExtra("EXTRA_NAME_INT_CB_ACTION_RESULT", 0));
        // LocalBroadcastManager delivers through the main looper, so idling runs the receiver and
        // its callbacks before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sampleChipIdIsRefusedAsExpired() {
        authenticateWithChip(750000176);
        assertEquals(List.of("onDongleCommunicationStatus:MSG_COMMUNICATION_FAILED",
                "onDongleCommunicationStatusHelpText:MSG_COMMUNICATION_FAILED_SAMPLE_EXPIRED"), heard);
    }

    @Test
    public void otherChipIdWithTheSdkVariantIsAccepted() {
        authenticateWithChip(750000171);
        // An accepted chip gets only the success status, with no help text after it.
        assertEquals(List.of("onDongleCommunicationStatus:MSG_COMMUNICATION_SUCCESS"), heard);
    }
}
