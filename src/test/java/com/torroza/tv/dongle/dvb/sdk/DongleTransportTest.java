package com.torroza.tv.dongle.dvb.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Bundle;

import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * How the transport reads the dongle's replies: over USB (a dongle that answers only as each test scripts it),
 * TCP and UDP; replies that come in parts, late or not at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DongleTransportTest.ScriptedUsb.class)
public class DongleTransportTest {
    /** The USB connection with the dongle's side scripted: what each OUT transfer takes, what each IN transfer gets. */
    @Implements(UsbDeviceConnection.class)
    public static class ScriptedUsb extends ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream written = new ByteArrayOutputStream();
        /** Bytes each OUT transfer takes, -1 for a failed one; when empty, each takes all it is given. */
        static final Deque<Integer> takes = new ArrayDeque<>();
        /** What each IN transfer receives; when empty, the transfer times out (-1). */
        static final Deque<byte[]> replies = new ArrayDeque<>();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            synchronized (written) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    byte[] reply = replies.poll();
                    if (reply == null) {
                        return -1;
                    }
                    System.arraycopy(reply, 0, buffer, 0, reply.length);
                    return reply.length;
                }
                Integer take = takes.poll();
                int taken = take == null ? length : Math.min(take, length);
                if (taken > 0) {
                    written.write(buffer, 0, taken);
                }
                return taken;
            }
        }
    }

    private static final byte[] COMMAND = command((byte) 0x10);
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    private TorrozaDongleInit init;
    private DongleConnection usb;

    @Before
    public void openUsb() {
        ScriptedUsb.written.reset();
        ScriptedUsb.takes.clear();
        ScriptedUsb.replies.clear();
        DongleStatus.getInstance().setDongleUsbProtocolVersion(1);
        init = DongleWireTest.openUsb(quiet(TorroZaDongleInitListener.class));
        usb = DongleConnection.getInstance();
    }

    @After
    public void close() {
        caller.shutdownNow();
        DongleConnection.networkMode = false;
        init.destroy();
        DongleStatus.getInstance().setDongleUsbProtocolVersion(0);
    }

    private static <T> T quiet(Class<T> listener) {
        return listener.cast(Proxy.newProxyInstance(DongleTransportTest.class.getClassLoader(),
                new Class<?>[]{listener}, (proxy, method, args) -> null));
    }

    private static byte[] command(byte type) {
        byte[] command = new byte[31];
        command[15] = type;
        return command;
    }

    private static byte[] reply(byte[] data) {
        return Arrays.copyOf(data, data.length + 13);   // the data, then the 13-byte status block
    }

    /** Runs a transfer off the test's thread, so a transfer that never ends fails the test instead of hanging it. */
    private <T> T within10s(Callable<T> transfer) throws Exception {
        return caller.submit(transfer).get(10, TimeUnit.SECONDS);
    }

    /** The bouquet list of a dongle whose bridge is not version 2: the length stands in bytes 2-3 of a 6-byte reply. */
    @Test
    public void bouquetListLengthFromTheShortHeader() throws Exception {
        byte[] xml = "<bouquet_Info><bq id=\"1\" name=\"News\"/></bouquet_Info>".getBytes(StandardCharsets.UTF_8);
        ScriptedUsb.replies.add(reply(new byte[]{0, 0, 0, (byte) xml.length, 0, 0}));
        ScriptedUsb.replies.add(reply(xml));
        assertEquals(new String(xml, StandardCharsets.UTF_8), within10s(init::getBouquetListXmlString));
    }

    /** A dongle that takes no command, or answers none, makes the transfer fail instead of retrying for ever. */
    @Test
    public void usbTransferFailsWhenTheDongleTakesOrAnswersNothing() throws Exception {
        for (int i = 0; i < 100; i++) {
            ScriptedUsb.takes.add(-1);
        }
        assertFalse(within10s(() -> usb.c_(COMMAND, 6)).getBoolean("DCM_RES_BUNDLE_KEY_RESULT"));
        ScriptedUsb.takes.clear();
        assertFalse(within10s(() -> usb.c_(COMMAND, 6)).getBoolean("DCM_RES_BUNDLE_KEY_RESULT"));
    }

    /** A payload that the dongle takes in two parts reaches it once, in order, after its command. */
    @Test
    public void usbPayloadTakenInPartsArrivesWhole() throws Exception {
        byte[] payload = new byte[600];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        ScriptedUsb.takes.addAll(Arrays.asList(COMMAND.length, 100));
        ScriptedUsb.replies.add(new byte[13]);
        assertTrue(within10s(() -> usb.i_(COMMAND, payload)).getBoolean("DCM_RES_BUNDLE_KEY_RESULT"));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(COMMAND);
        expected.write(payload);
        assertArrayEquals(expected.toByteArray(), ScriptedUsb.written.toByteArray());
    }

    /** Over the network: a TCP reply cut by a read timeout keeps its first part; a lost UDP reply leaves the link up. */
    @Test
    public void networkRepliesLateOrLost() throws Exception {
        DongleConnection network = new DongleConnection(RuntimeEnvironment.getApplication(), "127.0.0.1");
        network.setCallback(quiet(DongleConnectionCallback.class));
        byte[] data = {1, 2, 3, 4, 5, 6};
        byte[] whole = reply(data);
        InputStream late = new InputStream() {
            private final ByteArrayInputStream first = new ByteArrayInputStream(whole, 0, 10);
            private final ByteArrayInputStream rest = new ByteArrayInputStream(whole, 10, whole.length - 10);
            private boolean timedOut;

            @Override
            public int read() {
                throw new UnsupportedOperationException();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws SocketTimeoutException {
                if (first.available() > 0) {
                    return first.read(buffer, offset, Math.min(length, 4));
                }
                if (!timedOut) {
                    timedOut = true;
                    throw new SocketTimeoutException("Read timed out");
                }
                return rest.read(buffer, offset, length);
            }
        };
        DongleConnection.networkMode = true;
        ReflectionHelpers.setField(network, "connected", true);
        ReflectionHelpers.setField(network, "tcpInput", new DataInputStream(late));
        ReflectionHelpers.setField(network, "tcpOutput", new DataOutputStream(new ByteArrayOutputStream()));
        Bundle result = within10s(() -> network.c_(COMMAND, data.length));
        assertTrue(result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT"));
        assertArrayEquals(data, result.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));

        try (DatagramSocket udp = new DatagramSocket()) {   // no dongle on this machine's UDP port answers
            udp.setSoTimeout(200);
            ReflectionHelpers.setField(network, "udpSocket", udp);
            ReflectionHelpers.setField(network, "dongleAddress", InetAddress.getLoopbackAddress());
            assertFalse(within10s(() -> network.sendAndReceive(command((byte) 0xf9), 6)));
            assertTrue(network.isConnected());
        }
    }
}
