/*
 * Builds a fake tuner dongle for Robolectric's USB shadow and opens the SDK facade on it through
 * the permission broadcast that the transport waits for. It then checks the exact bytes that one
 * facade command writes to the connection. The facade and the transport are singletons shared by
 * all tests, so the helper destroys the facade before use and the @After destroys it again. The
 * written bytes are read back from the shadow connection's outgoing stream, which the test reaches
 * through the transport's private usbConnection field.
 */
package com.torroza.tv.dongle.dvb.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A command sent through the SDK facade reaches the USB dongle as bytes on the wire. */
@RunWith(RobolectricTestRunner.class)
public class DongleWireTest {

    /** The tuner dongle as the USB host reports it: vendor 0x0402, product 0x7103, one interface, IN ep 0, OUT ep 1. */
    public static UsbDevice dongle() {
        // Interface class 0xff is the USB vendor-specific class, and the subclass and protocol are
        // 0.
        UsbInterface usbInterface = new UsbInterface(0, 0, "dvb", 0xff, 0, 0);
        // Address 0x81 has the direction bit set, so it is the IN endpoint, and 0x01 is the OUT
        // one; attribute 2 marks both as bulk endpoints with 512-byte packets.
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x01, 2, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        // UsbDevice has no public constructor, so it is built by reflection; 1026 and 28931 are
        // the vendor and product ids 0x0402 and 0x7103, and the serial reader is a proxy that
        // answers every call with null.
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 1026), ClassParameter.from(int.class, 28931),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "maker"), ClassParameter.from(String.class, "dongle"),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(IUsbSerialReader.class, ReflectionHelpers.createNullProxy(IUsbSerialReader.class)),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    /**
     * A fresh SDK facade on the test's application with the dongle plugged in, its listener set, USB communication
     * started and the system's permission granted, as the transport asks for it.
     */
    public static TorrozaDongleInit openUsb(TorroZaDongleInitListener listener) {
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice device = dongle();
        // Registering the device in the shadow UsbManager with permission already granted lets the
        // transport find and open it.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        TorrozaDongleInit.getInstance(app).destroy();
        TorrozaDongleInit init = TorrozaDongleInit.getInstance(app);
        init.setCustomObjectListener(listener);
        init.initUsbDongleCommunication();
        // the system's answer to the transport's permission request
        app.sendBroadcast(new Intent("com.android.tv.torroza.app.dongle.USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Runs the broadcast and any work posted to the main looper, so the permission answer is
        // handled before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return init;
    }

    @After
    public void closeFacade() {
        // Destroys the shared facade so that the next test's helper starts from a new instance.
        TorrozaDongleInit.getInstance(RuntimeEnvironment.getApplication()).destroy();
    }

    @Test
    public void otaModeAndVersionsGoOutAsOneCommandBlock() throws Exception {
        List<String> heard = new ArrayList<>();
        // The listener is a dynamic proxy that answers every call with null and records each call
        // whose single argument is a String; this is how the facade's status messages are
        // collected.
        TorrozaDongleInit init = openUsb((TorroZaDongleInitListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TorroZaDongleInitListener.class}, (proxy, method, args) -> {
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        heard.add((String) args[0]);
                    }
                    return null;
                }));
        assertTrue(heard.toString(), heard.contains("MSG_COMMUNICATION_SUCCESS_USB_EXIST"));

        init.sendOTAModeNVersions(1, 0x01020304, 0x05, 0x0A0B0C0D, 0x0E);

        UsbDeviceConnection connection = ReflectionHelpers.getField(
                DongleConnection.getInstance(), "usbConnection");
        // The 31 bytes are the 15-byte command block plus the 16-byte command; readFully throws
        // EOFException if fewer bytes were written.
        byte[] wire = new byte[31];
        new DataInputStream(shadowOf(connection).getOutgoingDataStream()).readFully(wire);
        // The block has a zero data length and direction 0, then come group 0xFA, 'APIX' and 0x0C.
        // The arguments follow big-endian, with mode 1 sharing the first byte with the first
        // version's top byte 0x01 to give 0x81.
        assertArrayEquals(new byte[]{
                'U', 'S', 'B', 'C', (byte) 0xA0, (byte) 0xCB, 0x03, 0x37, 0, 0, 0, 0, 0, 0, 16,
                (byte) 0xFA, 'A', 'P', 'I', 'X', 0x0C,
                (byte) 0x81, 0x02, 0x03, 0x04, 0x05, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E}, wire);
    }
}
