/*
 * Robolectric tests for channel search. They cover the IPTV-server scan on a phone, input checks
 * in the phone multicast and DVB-C manual forms, a server with no channels, the messages exchanged
 * with the dongle SDK during a manual scan, and parsing a <ch> list into the database with
 * LCN-conflict detection. Each test sets the tuner type and customer id in DongleSessionInfo
 * through tuner before opening a screen. Dongle replies are injected by reading the SDK's private
 * listener field through reflection and calling it directly; outgoing requests are captured with a
 * LocalBroadcastManager receiver. serve keeps the server process so stopServer can end it after
 * each test, which also resets the tuner.
 */
package com.android.tv.torroza;

import static com.android.tv.torroza.TestSupport.texts;
import static com.android.tv.torroza.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.tv2smartMobile.search.iptv.MobileMultiCastIptvManualScanFragment;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.scan.ChannelSearchActivity;
import com.android.tv.torroza.ui.scan.ChannelSearchingFragment;
import com.android.tv.torroza.ui.scan.LCNConflictSearchActivity;
import com.android.tv.torroza.ui.scan.ManualScanStepFragment;
import com.android.tv.torroza.ui.scan.ScanStepActivity;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.ChannelsAndBouquetsDBOperations;
import com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener;
import com.torroza.tv.dongle.dvb.sdk.TorrozaDongleInit;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J3, channel search: the IPTV-server scan (stubs/server beside the app), parameter checks, scan results, LCN conflicts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ChannelScanTest {
    /**
     * Four channels on two frequencies. Alpha and Gamma share LCN 5, which the conflict test
     * relies on, and Radio Delta is the only radio channel, which gives the 3 TV / 1 radio split.
     */
    private static final String SCAN_LIST = "<ch_List>"
            + "<ch s_id=\"11\" ts_id=\"1\" prog_idx=\"1\" freq=\"4740\" s_name=\"Alpha\" chType=\"TV\" chLcnNumber=\"5\" tunerType=\"TYPE_DVB_C_ANNEX_AC\" sym=\"6900\" qam=\"2\"/>"
            + "<ch s_id=\"12\" ts_id=\"1\" prog_idx=\"2\" freq=\"4740\" s_name=\"Beta\" chType=\"TV\" chLcnNumber=\"7\" tunerType=\"TYPE_DVB_C_ANNEX_AC\" sym=\"6900\" qam=\"2\"/>"
            + "<ch s_id=\"13\" ts_id=\"2\" prog_idx=\"3\" freq=\"4820\" s_name=\"Gamma\" chType=\"TV\" chLcnNumber=\"5\" tunerType=\"TYPE_DVB_C_ANNEX_AC\" sym=\"6900\" qam=\"2\"/>"
            + "<ch s_id=\"14\" ts_id=\"2\" prog_idx=\"4\" freq=\"4820\" s_name=\"Radio Delta\" chType=\"RADIO\" chLcnNumber=\"9\" tunerType=\"TYPE_DVB_C_ANNEX_AC\"/>"
            + "</ch_List>";
    /**
     * Null when the test started no server; stopServer checks for that.
     */
    private Process server;

    @Before
    public void freshProcess() throws Exception {
        FirstStartTest.freshProcess();
        // The SDK singleton is created for the application before each test; listener() later
        // reads that same instance.
        TorrozaDongleInit.getInstance(RuntimeEnvironment.getApplication());   // the SDK without a dongle
    }

    @After
    public void stopServer() throws Exception {
        // DongleSessionInfo is process-wide, so the tuner type is reset to OTT for whatever runs
        // next.
        tuner("TYPE_OTT", 0);   // the session info is process-wide: left as a run without dongle leaves it
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /** J3 on a phone: the IPTV-server search fills the channel database that the tabs read; Finish ends with 25. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void j3IptvServerScanFillsTheChannelDatabase() throws Exception {
        serve();
        tuner("TYPE_OTT", 0);   // no dongle: OTT mode
        ChannelSearchActivity scan = Robolectric.buildActivity(ChannelSearchActivity.class).setup().get();
        // The free IPTV card starts the server search on the phone layout.
        scan.findViewById(R.id.cardIpTVFree).performClick();
        waitUntil("the server's channels", () -> texts(scan).contains("Total channels found: 5"));
        assertTrue(texts(scan).containsAll(List.of("News 24", "Sport One", "Kids Channel", "Movie Max", "Radio Classic")));
        assertEquals(5, ChannelListManager.getInstance().getChannelListCount());
        // Four TV and one radio channel land in the static lists the tabs read, matching the five
        // found.
        assertEquals(4, ChannelsAndBouquetsDBOperations.tvChannels.size());
        assertEquals(1, ChannelsAndBouquetsDBOperations.radioChannels.size());
        scan.findViewById(R.id.btnChannelSearchFinish).performClick();
        assertTrue(scan.isFinishing());
        // Finish ends the activity with result code 25.
        assertEquals(25, shadowOf(scan).getResultCode());
    }

    /** The phone's manual multicast search: a port that is empty or no number is refused on its field; no search starts. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void phoneMulticastSearchRefusesAPortThatIsNoNumber() {
        tuner("TYPE_OTT", 0);
        ChannelSearchActivity scan = Robolectric.buildActivity(ChannelSearchActivity.class).setup().get();
        // The multicast form is swapped into the search frame directly through the activity's
        // static fragment manager.
        ChannelSearchActivity.fragmentManager.beginTransaction()
                .replace(R.id.frameChannelSearch, new MobileMultiCastIptvManualScanFragment()).commitNow();
        EditText port = scan.findViewById(R.id.acServerPort);
        // An empty port and a port with a letter must both be refused.
        for (String wrong : new String[]{"", "12a"}) {
            port.setText(wrong);
            scan.findViewById(R.id.btnOK).performClick();
            idle();
            assertEquals(scan.getString(R.string.string_app_multi_cast_manual_scan_fragment_port_desc), String.valueOf(port.getError()));
            // The form is still in the frame after OK, showing that no search screen replaced it.
            assertTrue(ChannelSearchActivity.fragmentManager.findFragmentById(R.id.frameChannelSearch) instanceof MobileMultiCastIptvManualScanFragment);
        }
    }

    /** A server that lists no channels: the TV search says none were found and offers Finish; the database stays empty. */
    @Test
    public void emptyServerListSaysNoChannelsWereFound() throws Exception {
        serve("--empty-channel-lists");
        tuner("TYPE_OTT", 0);
        ChannelSearchActivity scan = Robolectric.buildActivity(ChannelSearchActivity.class).setup().get();
        // The TV layout offers search types as a list; waiting for "IPTV" means the list is shown
        // and focused.
        waitUntil("IPTV search type", () -> texts(scan).contains("IPTV"));
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        scan.dispatchKeyEvent(down);
        // A down and an up of DPAD_CENTER make one full OK press; changeAction copies the down
        // event with the action switched.
        scan.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        // The Finish action appears only when the search has ended.
        waitUntil("the end of the search", () -> texts(scan).contains(scan.getString(R.string.lb_guidedaction_finish_title)));
        assertTrue(texts(scan).toString(), texts(scan).contains(
                scan.getString(R.string.string_app_channel_searching_fragment_txt_sorry_channels_cannot_found)));
        assertEquals(0, ChannelListManager.getInstance().getChannelListCount());
    }

    /** DVB-C manual search: an empty or seven-digit frequency or symbol rate is refused and keeps Scan off. */
    @Test
    public void manualSearchRefusesEmptyAndOutOfRangeFrequencyAndSymbolRate() {
        tuner("TYPE_DVB_C_ANNEX_AC", 4);
        // "manuel" is the extra value the activity is opened with here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanStepActivity.class).putExtra("scanType", "manuel");
        ScanStepActivity step = Robolectric.buildActivity(ScanStepActivity.class, intent).setup().get();
        idle();
        ManualScanStepFragment manual = (ManualScanStepFragment) step.getSupportFragmentManager().findFragmentById(R.id.frameChannelSearch);
        GuidedAction frequency = manual.findActionById(5);
        GuidedAction symbolRate = manual.findActionById(10);
        GuidedAction scanAction = manual.findActionById(1);
        // The entry fields are editable sub-actions; a value is put on the sub-action, and the
        // verdict shows on the parent's description and check mark.
        GuidedAction newFrequency = editable(frequency);
        GuidedAction newSymbolRate = editable(symbolRate);
        String badFrequency = step.getString(R.string.string_app_manual_scan_step_fragment_desc_enter_correct_freq_khz);
        String badSymbolRate = step.getString(R.string.string_app_desc_enter_correct_value_ks_s);
        // Empty, seven digits and a non-digit must all be refused for both fields.
        for (String wrong : new String[]{"", "1234567", "47a000"}) {
            newFrequency.setEditTitle(wrong);
            manual.onGuidedActionEditedAndProceed(newFrequency);
            assertEquals(badFrequency, String.valueOf(frequency.getDescription()));
            assertFalse(frequency.isChecked());
            newSymbolRate.setEditTitle(wrong);
            manual.onGuidedActionEditedAndProceed(newSymbolRate);
            assertEquals(badSymbolRate, String.valueOf(symbolRate.getDescription()));
            assertFalse(symbolRate.isChecked());
            // Scan stays disabled while either field has been refused.
            assertFalse(scanAction.isEnabled());
        }
        newFrequency.setEditTitle("474000");
        manual.onGuidedActionEditedAndProceed(newFrequency);
        assertTrue(frequency.isChecked());
        // trim drops spaces around the description, so only "474000 KHz" is compared.
        assertEquals("474000 KHz", String.valueOf(frequency.getDescription()).trim());
        newSymbolRate.setEditTitle("6900");
        manual.onGuidedActionEditedAndProceed(newSymbolRate);
        assertTrue(symbolRate.isChecked());
        assertEquals("SR: 6900", String.valueOf(symbolRate.getDescription()));
    }

    /** A DVB-C manual scan request goes to the SDK's dongle service; the dongle's replies: progress and signal from <scan>, the found channels from the <ch> list; no dongle to reload from ends the search. */
    @Test
    public void scanResultShowsProgressAndTheChannelsFound() throws Exception {
        tuner("TYPE_DVB_C_ANNEX_AC", 4);
        ChannelSearchActivity host = Robolectric.buildActivity(ChannelSearchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("setSearchType", "manual");
        args.putInt("setTunerType", TunerType.DVBCAC.getTunerType());
        args.putInt("setFreq", 474000);
        args.putInt("setSr", 6900);
        ChannelSearchingFragment searching = new ChannelSearchingFragment();
        searching.setArguments(args);
        // Collects the parameter bundle of every request the SDK broadcasts toward its dongle
        // service.
        List<Bundle> toDongle = new ArrayList<>();   // what the SDK hands its dongle communication service
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                toDongle.add(intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1"));
            }
        }, new IntentFilter("ACTION_MSG_TO_DONGLE_COM_SERVICE"));
        // Adding the fragment starts the search, which sends the manual scan request that the
        // receiver captures.
        GuidedStepSupportFragment.add(host.getSupportFragmentManager(), searching);
        idle();
        // The last captured bundle is taken as the scan request.
        Bundle request = toDongle.get(toDongle.size() - 1);
        assertEquals("manual", request.getString("setSearchType"));
        assertEquals(474000, request.getInt("setFreq"));
        assertEquals(6900, request.getInt("setSr"));
        TorroZaDongleInitListener dongleReplies = listener();
        // A progress reply: progress 40, snr 88 and agc 61 are expected on screen as percentages,
        // along with the tuning line and the TV and radio counts 3 and 1.
        dongleReplies.onGetScanResultXml("<scan status=\"MSG_TUNER_SCAN_IN_PROGRESS\" agc=\"61\" snr=\"88\" progress=\"40\""
                + " tv=\"3\" radio=\"1\" freq=\"474000\" sr=\"6900\" mode=\"2\"/>", "CMD_CB_START_SCAN_RESULT_TYPE_SIGNAL");
        idle();
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("40%", "88%", "61%")));
        assertTrue(texts(host).toString(), texts(host).contains(
                host.getString(R.string.string_app_channel_searching_fragment_help_text6) + " 474000 KHz SR: 6900 QAM: 64"
                + host.getString(R.string.string_app_channel_searching_fragment_help_text7) + "3 " + host.getString(R.string.string_app_radio) + " 1"));
        // A completion reply followed by the channel list; with no dongle to reload from, the
        // search then ends.
        dongleReplies.onGetScanResultXml("<scan status=\"MSG_TUNER_SCAN_COMPLETE\" agc=\"61\" snr=\"88\" progress=\"100\""
                + " tv=\"3\" radio=\"1\" freq=\"474000\" sr=\"6900\" mode=\"2\"/>", "CMD_CB_START_SCAN_RESULT_TYPE_SIGNAL");
        dongleReplies.onGetScanResultXml(SCAN_LIST, "CMD_CB_START_SCAN_RESULT_TYPE_DVB");
        waitUntil("the end of the search", () -> texts(host).contains(host.getString(R.string.lb_guidedaction_finish_title)));
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Alpha", "Beta", "Gamma", "Radio Delta")));
    }

    /** A <ch> list into the database, and the LCN-conflict rule: LCN 5 twice, one channel moves to the first free number above 9. */
    @Test
    public void channelListIntoTheDatabaseAndItsLcnConflict() {
        ChannelListManager manager = ChannelListManager.getInstance();
        ArrayList<ChannelCard> channels = manager.getChannelListFromXml(SCAN_LIST);
        manager.addChannelListToDatabase(channels);
        // SCAN_LIST holds three TV channels and one radio channel.
        assertEquals(3, ChannelsAndBouquetsDBOperations.tvChannels.size());
        assertEquals(1, ChannelsAndBouquetsDBOperations.radioChannels.size());
        ChannelCard gamma = manager.getChannelByProgIdx(3);
        assertEquals("Gamma", gamma.getChName());
        // getFreq returns 4820, the value from Gamma's freq attribute.
        assertEquals(4820, gamma.getFreq());
        assertEquals(5, gamma.getLcn());
        assertTrue(manager.hasLCNConflicts(channels));
        assertEquals(List.of(5), manager.getLcnConflictNumberMap());
        // The LCNs are 5, 7, 5 and 9; with 9 the highest, the first free number above it is 10.
        assertEquals(List.of(10), manager.getLcnFreeNumberMap());
        assertEquals(List.of("Alpha", "Gamma"), names(manager.getChannelsByLcnNumberAsc(5)));
        // The descending order is the ascending one reversed.
        assertEquals(List.of("Gamma", "Alpha"), names(manager.getChannelsByLcnNumberDsc(5)));
        // Alpha (LCN 5) and Beta (LCN 7) alone do not conflict.
        assertFalse(manager.hasLCNConflicts(new ArrayList<>(channels.subList(0, 2))));
        // the manual choice lists the channels that share the number
        manager.hasLCNConflicts(channels);
        LCNConflictSearchActivity choice = Robolectric.buildActivity(LCNConflictSearchActivity.class).setup().get();
        idle();
        // Each channel sharing LCN 5 is listed with its frequency in KHz.
        assertTrue(texts(choice).toString(), texts(choice).containsAll(List.of("LCN : 5", "Alpha (474000 KHz)", "Gamma (482000 KHz)")));
    }

    // ---------------------------------------------------------------- helpers

    private static void tuner(String type, int customer) {
        // Screens choose their flow from these two session values, so every test sets them before
        // opening one.
        DongleSessionInfo.getInstance().setDongleTunerType(type);
        DongleSessionInfo.getInstance().setDongleCustomerId(customer);
    }

    private static GuidedAction editable(GuidedAction parent) {
        // Returns the first editable sub-action, and fails the test if the action has none.
        for (GuidedAction sub : parent.getSubActions()) {
            if (sub.isEditable()) {
                return sub;
            }
        }
        throw new AssertionError("no entry field under " + parent.getTitle());
    }

    private static TorroZaDongleInitListener listener() throws Exception {
        TorrozaDongleInit sdk = TorrozaDongleInit.getInstance(RuntimeEnvironment.getApplication());
        // The listener field is matched by both type and name, since the SDK class may have other
        // fields of that type.
        for (Field f : TorrozaDongleInit.class.getDeclaredFields()) {
            if (f.getType() == TorroZaDongleInitListener.class && f.getName().equals("listener")) {
                f.setAccessible(true);
                return (TorroZaDongleInitListener) f.get(sdk);
            }
        }
        throw new AssertionError("no SDK listener");
    }

    private static List<String> names(List<ChannelCard> cards) {
        List<String> names = new ArrayList<>();
        for (ChannelCard card : cards) {
            names.add(card.getChName());
        }
        return names;
    }

    private void serve(String... options) throws Exception {
        server = TestSupport.serve(options);
    }

    private static void idle() {
        // Advances the main looper by 500 ms, enough for the posted UI work these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
