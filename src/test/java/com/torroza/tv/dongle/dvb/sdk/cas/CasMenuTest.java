package com.torroza.tv.dongle.dvb.sdk.cas;

import static com.android.tv.torroza.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.cas.b.MailboxActivity;
import com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J26: the CAS menu, its requests to the dongle and how the replies are read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CasMenuTest {

    @After
    public void tearDown() {
        DongleStatus.getInstance().setDongleCasType(0);
        TorrozaDongleInit.getInstance(RuntimeEnvironment.getApplication()).destroy();
    }

    /** The USB dongle as the host reports it (vendor 0x0402, product 0x7103), opened by the SDK's own transport. */
    public static void attachUsbDongle() throws Exception {
        UsbDevice device = com.torroza.tv.dongle.dvb.sdk.DongleWireTest.dongle();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        TorrozaDongleInit.getInstance(app).destroy();
        TorrozaDongleInit init = TorrozaDongleInit.getInstance(app);
        init.setCustomObjectListener((com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener) java.lang.reflect.Proxy
                .newProxyInstance(CasMenuTest.class.getClassLoader(), new Class<?>[]{
                        com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener.class}, (proxy, method, args) -> null));
        init.initUsbDongleCommunication();
        app.sendBroadcast(new Intent("com.android.tv.torroza.app.dongle.USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bytes that the SDK's transport has written to the USB dongle since the last call. */
    private static byte[] sent() throws Exception {
        UsbDeviceConnection connection = ReflectionHelpers.getField(transport(), "usbConnection");
        InputStream out = shadowOf(connection).getOutgoingDataStream();
        byte[] bytes = new byte[out.available()];
        new java.io.DataInputStream(out).readFully(bytes);
        return bytes;
    }

    private static com.torroza.tv.dongle.dvb.sdk.DongleConnection transport() {
        return com.torroza.tv.dongle.dvb.sdk.DongleConnection.getInstance();
    }

    /** A reply from the dongle, handed to the reader that the CAS service gave the transport. */
    private static void reply(byte[] data) {
        com.torroza.tv.dongle.dvb.sdk.DongleConnectionCallback reader = ReflectionHelpers.getField(transport(), "callback");
        reader.onDataReceived(data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static byte[] textReply(String xml) {
        byte[] text = xml.getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[text.length + 3];
        data[0] = (byte) 0xF8;
        data[1] = 1;
        System.arraycopy(text, 0, data, 2, text.length);
        return data;
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            all.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J26: a Conax card's menu opens the mailbox, which asks the dongle for its mails and lists the reply. */
    @Test
    public void j26MailboxAsksTheDongleAndListsItsMails() throws Exception {
        attachUsbDongle();
        DongleStatus.getInstance().setDongleCasType(1);   // Conax
        Activity menu = Robolectric.buildActivity(CASMainMenuActivity.class).setup().get();
        Robolectric.buildService(CasService.class).create();   // the service that the menu starts
        shadowOf(Looper.getMainLooper()).idle();
        click(menu, "Mailbox");
        Intent mailbox = shadowOf(menu).getNextStartedActivity();
        assertEquals(MailboxActivity.class.getName(), mailbox.getComponent().getClassName());

        Activity mails = Robolectric.buildActivity(MailboxActivity.class, mailbox).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String sent = new String(sent(), StandardCharsets.ISO_8859_1);
        // the CAS status request for the mail list (status 2), in a USB command block
        assertTrue(sent, sent.startsWith("USBC") && sent.contains("\u00F8APIX\u0000\u0002"));

        // the dongle first gives the length of its answer, then the answer (mode 0: text)
        reply(new byte[]{(byte) 0xF8, 0, 0, 0, 0, 120});
        reply(textReply("<mailbox><mail seq_num=\"7\" subject=\"Welcome to the service\" unread_flag=\"1\" type=\"0\""
                + " deletable=\"1\"/></mailbox>"));
        String shown = texts(mails.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[7][Welcome to the service]"));
    }

    /** Status replies become the screens' messages: PIN results and the card's maturity level. */
    @Test
    public void statusRepliesBecomeMessages() {
        CasService service = Robolectric.buildService(CasService.class).create().get();
        List<String> heard = new ArrayList<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context context, Intent intent) {
                        heard.add(intent.getStringExtra("EXTRA_NAME_STRING_PARAM1"));
                    }
                }, new android.content.IntentFilter("ACTION_CAS_GET_ABOUT"));
        CasStatusListener reader = new CasStatusListener(service);
        reader.onDataReceived(new byte[]{(byte) 0xF8, 0, 1, 0, 0, 0});   // a PIN answer follows
        reader.onDataReceived(new byte[]{(byte) 0xF8, 1, 0, 5});
        reader.onDataReceived(new byte[]{(byte) 0xF8, 1, 0, 8});
        reader.onDataReceived(new byte[]{(byte) 0xF8, 1, 0, 7});
        reader.onDataReceived(new byte[]{(byte) 0xF8, 6, 4});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Wrong CA PIN", "CA PIN has been changed", "Incorrect old PIN", "Client Level: A - Over 18"),
                heard);
    }

    /** CA PIN change: four digits each, the confirmation must match; OK sends the new and old PIN to the dongle. */
    @Test
    public void changePinRules() throws Exception {
        attachUsbDongle();
        Robolectric.buildService(CasService.class).create();
        androidx.fragment.app.FragmentActivity activity = Robolectric.buildActivity(
                com.torroza.tv.dongle.dvb.sdk.cas.h.ChangePinActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.leanback.app.GuidedStepSupportFragment fragment = androidx.leanback.app.GuidedStepSupportFragment
                .getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        androidx.leanback.widget.GuidedAction oldPin = fragment.findActionById(1);
        androidx.leanback.widget.GuidedAction newPin = fragment.findActionById(2);
        androidx.leanback.widget.GuidedAction confirm = fragment.findActionById(3);
        androidx.leanback.widget.GuidedAction ok = fragment.findButtonActionById(-4);

        oldPin.setEditTitle("12");
        assertEquals(androidx.leanback.widget.GuidedAction.ACTION_ID_CURRENT, fragment.onGuidedActionEditedAndProceed(oldPin));
        assertEquals("Please enter 4 digits CA PIN", oldPin.getDescription());
        oldPin.setEditTitle("1234");
        assertEquals(androidx.leanback.widget.GuidedAction.ACTION_ID_NEXT, fragment.onGuidedActionEditedAndProceed(oldPin));
        newPin.setEditTitle("5678");
        fragment.onGuidedActionEditedAndProceed(newPin);
        confirm.setEditTitle("5679");
        fragment.onGuidedActionEditedAndProceed(confirm);
        assertEquals("PIN confirmation does not match.", ShadowToast.getTextOfLatestToast());
        assertTrue(!ok.isEnabled());
        confirm.setEditTitle("5678");
        fragment.onGuidedActionEditedAndProceed(confirm);
        assertTrue(ok.isEnabled());

        sent();
        fragment.onGuidedActionClicked(ok);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ArrayIndexOutOfBoundsException hiddenHeader) {
            // the command's header is hidden in the code (an empty array): after sending the 8 bytes
            // the transport reads the command byte at offset 15 (README, known limits)
        }
        // the old PIN (1234) then the new one (5678), big-endian
        String hex = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(sent());
        assertTrue(hex, hex.startsWith("000004D20000162E"));
    }
}
