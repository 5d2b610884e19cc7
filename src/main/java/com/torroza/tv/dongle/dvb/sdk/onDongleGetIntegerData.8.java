package com.torroza.tv.dongle.dvb.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelInfoXml;

public class onDongleGetIntegerData extends Service{
    private static String getPackageName;
    private static String onDongleUpgradeStatus;
    private static String onGetAboutDongleXml;

    private final byte[] onGetScanResultXml = new byte[4];
    private final byte[] onSwitchChannel = new byte[4];
    private final byte[] onDongleUpgradeStatusHelpText = new byte[4];

    final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onUpgradeStatus =
            com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus();
    final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText TorrozaDongleInit =
            new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText();
    final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus onUpgradeStatusHelpText =
            new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus();


    com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText switchChannelDown;

    private com.torroza.tv.dongle.dvb.sdk.ui.player.e.TorroZaDongleInitListener tuneChannelATSCJ83;

    int getBouquetListXmlString;

    private String startGetOTAFirmwareInfo = "";

    String stopDVBScan;
    String tuneChannelDVBC;
    String startAutomaticDVBS2Scan;
    String startManualDVBS2Scan;
    TunerType getSatelliteListXmlString;

    String setDVBTunerType;
    private String getChannelEpgXmlString;
    int getDVBChListVersionXmlString;
    TunerMode getDVBChListVersionInt;
    int getIPTVChListVersionXmlString;
    int sendIPTVChListXmlString;
    int getChannelInfoXmlString;

    int startOtaDVBTScan;
    int setLCNNumber;
    int getSignalStatusXml;
    int getChannelListXml;
    int getChannelInfoXml;
    int getChannelBouquetListXml;
    int getChannelExtendedInfoXml;
    int getChannelEpgXml;
    int startAutomaticDVBTScan;
    int startAutomaticDVBCScan;
    int startOtaDVBCScan;
    int startManualDVBCScan;
    int startManualDVBTScan;
    int startManualIPTVScan;

    int getCustomerVariationXmlString;

    int getTransponderListXmlString;

    int getIPTVChListVersionInt;

    byte[] TorroZaDongleInitListener_2;
    boolean onDongleCommunicationStatus_3 = false;
    boolean onGetChannelBouquetListXml = false;

    String onGetChannelInfoXml_2 = "<chChange>\n" +
            "    <ch status=\"1\" signalLock=\"1\" isFta=\"1\" />\n" +
            "    </chChange>";


    private boolean playDVRFile;
    int getBouquetListXml = 0;

    boolean getSdkVersion;
    boolean getSession;

    boolean getAboutNetworkDongleInfo;


    public final class onDongleGetIntegerData_2 extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("ACTION_MSG_TO_DONGLE_COM_SERVICE")) {
                onGetChannelBouquetListXml();

                final int cmd = intent.getIntExtra("EXTRA_NAME_INT_CMD", 0);
                final int param1 = intent.getIntExtra("EXTRA_NAME_INT_PARAM1", 0);
                final int param2 = intent.getIntExtra("EXTRA_NAME_INT_PARAM2", 0);

                tuneChannelDVBC = intent.getStringExtra("EXTRA_NAME_STRING_PARAM1");

                String str = "onReceive Action ========= > " + action + " " + "cmdNameFromActivity : " + cmd;

                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                switch(cmd) {
                    case 207:
                    {
                        final Bundle bundleFK = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");
                        onGetChannelInfoXml.F_(bundleFK);
                        boolean b = onGetBouquetListXml.onDongleCommunicationStatus_3;

                        Runnable updateUiRunnable = new Runnable() {
                            @Override
                            public final void run() {
                                int value0 = bundleFK.getInt("param0");
                                int value1 = bundleFK.getInt("param1");
                                int value2 = bundleFK.getInt("param2");
                                int value3 = bundleFK.getInt("param3");

                                com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText handler = switchChannelDown;
                                com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus status = onUpgradeStatusHelpText;
                                boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
                                byte[] empty = {};
                                byte[] values = {(byte) value0, (byte) value1, (byte) value2, (byte) value3};
                                byte[] data = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(
                                        com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(empty,
                                                new byte[]{}), values);
                                com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(data);
                                boolean flag2 = onGetBouquetListXml.TorroZaDongleInitListener_2;
                                handler.onGetChannelListXml(data, 0);
                            }
                        };

                        new Thread(updateUiRunnable).start();
                        break;
                    }

                    case 208:
                    {
                        boolean b = onGetBouquetListXml.onDongleCommunicationStatus_3;
                        onGetChannelListXml(208, 1, 0, 0L);
                        break;
                    }

                    case 305:
                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("===== CMD_START_IPTV_TEST");
                        com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28500(onDongleGetIntegerData.this);
                        break;

                    case 306:
                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("===== CMD_START_LOOP_TEST");
                        com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28200(onDongleGetIntegerData.this);
                        break;

                    case 900:

                        str = "CMD_RESET_CURRENT_CHANNEL";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28000(onDongleGetIntegerData.this);
                        break;

                    case 901:

                        str = "CMD_VLC_STOP_PLAY";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onUpgradeStatus();
                        onDongleUpgradeStatusHelpText();
                        onGetAboutDongleXml();
                        break;

                    case 904:

                        final String str6 = "CMD_VLC_DESTROY_PLAYER : " + getSdkVersion;

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str6);

                        if (!getSdkVersion) {
                            getSdkVersion = true;

                            onUpgradeStatus();
                            onGetScanResultXml();
                            com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28300(onDongleGetIntegerData.this);
                            onGetAboutDongleXml();

                            onGetChannelListXml(118, 0, 0, 10L);
                            onGetChannelListXml(208, 1, 0, 20L);
                        }
                        break;

                    case 905:
                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("CMD_ALLOW_TO_WRITE_TO_GET_STREAM");

                        playDVRFile = true;
                        break;

                    case 914:
                        str = "===== CMD_REINIT_AUTH";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        tuneChannelATSCJ83 = new com.torroza.tv.dongle.dvb.sdk.ui.player.e.TorroZaDongleInitListener();
                        break;

                    case 915:
                    {
                        Bundle bundle2 = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        str = "CMD_CHANGE_CHANNEL_TO_IPTV_SID : " + onGetChannelInfoXml.F_(bundle2);

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        if (!onUpgradeStatus.getPackageName()) {
                            getBouquetListXml = 1;
                            com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28100(onDongleGetIntegerData.this,
                                    bundle2.getString("ipAddress"), bundle2.getInt("ipPort"));
                        } else {
                            getBouquetListXml = 0;
                        }

                        onGetChannelListXml(807, bundle2.getInt(""), param2, 0L);
                        break;
                    }

                    case 118:

                        str = "CMD_TUNER_STANDBY";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onGetChannelListXml(118, 0, 0, 0L);
                        break;

                    case 204:
                    {
                        boolean b = onGetBouquetListXml.onDongleCommunicationStatus_3;
                        com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText handler = switchChannelDown;
                        com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus status = onUpgradeStatusHelpText;
                        byte[] empty = {};
                        // param1 as four big-endian bytes
                        byte[] values = {(byte) (param1 >> 24), (byte) (param1 >> 16),
                                (byte) (param1 >> 8), (byte) param1};
                        byte[] data = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(
                                com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(empty,
                                        new byte[]{}), values);
                        com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(data);
                        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
                        handler.onGetChannelListXml(data, 0);
                        break;
                    }

                    case 217:
                    {
                        boolean b = onGetBouquetListXml.onDongleCommunicationStatus_3;
                        com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText handler = switchChannelDown;
                        com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus status = onUpgradeStatusHelpText;
                        handler.onGetChannelListXml(
                                com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatus.TorroZaDongleInitListener(param1),
                                0);
                        break;
                    }

                    case 700:

                        final String str7 = "ACTION_GET_CHLIST_XML_CMD";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str7);

                        onGetChannelListXml(101, param1, param2, 0L);

                        break;

                    case 701:

                        final String str8 = "ACTION_GET_CHINFO_XML_CMD";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str8);

                        onGetChannelListXml(103, param1, param2, 0L);

                        break;

                    case 702:

                        final String str9 = "ACTION_GET_CHEPG_XML_CMD";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str9);

                        onGetChannelListXml(105, param1, param2, 0L);

                        break;

                    case 703:
                    {
                        str = "ACTION_START_SCAN";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        Bundle show = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        getSatelliteListXmlString = TunerType.fromValue(show.getInt("setTunerType"));

                        getDVBChListVersionInt = TunerMode.fromValue(show.getInt("setTunerMode"));

                        getBouquetListXmlString = show.getInt("setBw");

                        sendIPTVChListXmlString = show.getInt("setSr");

                        getDVBChListVersionXmlString = show.getInt("setFreq");

                        getChannelEpgXmlString = show.getString("setSearchType");
                        onDongleCommunicationStatus_3 = show.getBoolean("networkScan", false);
                        getCustomerVariationXmlString = show.getInt("searchRange", 0);
                        getIPTVChListVersionInt = show.getInt("orderBy", 0);
                        getTransponderListXmlString = show.getInt("sortMode", 0);

                        // maps the search type to its index by hash code, then by equality
                        String searchType = getChannelEpgXmlString;
                        int searchIndex = -1;
                        switch (searchType.hashCode()) {
                            case -1081415738:
                                if (searchType.equals("manual")) {
                                    searchIndex = 0;
                                }
                                break;
                            case 110364:
                                if (searchType.equals("")) {
                                    searchIndex = 3;
                                }
                                break;
                            case 3005871:
                                if (searchType.equals("auto")) {
                                    searchIndex = 1;
                                }
                                break;
                            case 1843485230:
                                if (searchType.equals("network")) {
                                    searchIndex = 2;
                                }
                                break;
                            default:
                                break;
                        }

                        switch (searchIndex)
                        {
                            case 0:
                                getChannelInfoXmlString = 0;
                                break;

                            case 1:
                                getChannelInfoXmlString = 1;
                                break;

                            case 2:
                                getChannelInfoXmlString = 2;
                                break;

                            case 3:
                                getIPTVChListVersionXmlString = show.getInt("setPid");
                                break;

                            default:
                                break;
                        }

                        if (getChannelEpgXmlString.equals("")) {
                            onGetChannelListXml(115, getChannelInfoXmlString, 0, 100L);
                        } else {
                            onGetChannelListXml(110, getChannelInfoXmlString, 0, 100L);
                        }

                        break;
                    }

                    case 704:
                    {
                        str = "ACTION_STOP_SCAN";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getChannelInfoXmlString = 3;

                        com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText handler = switchChannelDown;
                        com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText commands = TorrozaDongleInit;
                        if(handler.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.TorroZaDongleInitListener(
                                getChannelInfoXmlString,
                                onDongleCommunicationStatus_3,

                                getCustomerVariationXmlString,
                                getIPTVChListVersionInt,
                                getTransponderListXmlString), 2).getBoolean("DCM_RES_BUNDLE_KEY_RESULT"))
                            getAboutNetworkDongleInfo = false;

                        break;
                    }

                    case 705:

                        str = "ACTION_GET_SIGNAL_STATUS";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getAboutNetworkDongleInfo = false;
                        getChannelInfoXmlString = 3;
                        onGetChannelListXml(112, param1, param2, 0L);
                        break;

                    case 706:

                        str = "ACTION_GET_CHEPG_EVENT_XML : Event_ID = " +
                                param1 +
                                " ProgIdx = " +
                                param2;

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onGetChannelListXml(119, param1, param2, 0L);

                        break;

                    case 707:

                        str = "ACTION_GET_BQ_LIST_XML";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onGetChannelListXml(121, param1, param2, 0L);
                        break;

                    case 708:

                        str = "ACTION_GET_CH_BQ_LIST_XML";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onGetChannelListXml(123, param1, param2, 0L);
                        break;

                    case 709:
                        str = "===== CMD_REMOVE_CH_LIST";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onGetChannelListXml(709, param1, 0, 0L);
                        break;

                    case 710:
                    {
                        str = "ACTION_START_SCAN_DVBS";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        Bundle show2 = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        getChannelEpgXmlString = show2.getString("setSearchType");
                        switch (getChannelEpgXmlString)
                        {
                            case "manual":
                                getChannelInfoXmlString = 0;
                                break;

                            case "auto":
                                getChannelInfoXmlString = 1;
                                break;

                            default:
                                getChannelInfoXmlString = 1;
                                break;
                        }

                        startGetOTAFirmwareInfo = show2.getString("", "None");

                        stopDVBScan = show2.getString("polarity", "");

                        startAutomaticDVBS2Scan = show2.getString("lnbPower", "");

                        startManualDVBS2Scan = show2.getString("signalKhz", "");

                        setDVBTunerType = show2.getString("", "EAST");

                        startOtaDVBTScan = show2.getInt("satLongitude", 0);

                        setLCNNumber = show2.getInt("", 0);

                        getSignalStatusXml = show2.getInt("", 0);

                        getChannelListXml = show2.getInt("", 0);

                        getChannelInfoXml = show2.getInt("", 0);

                        getChannelBouquetListXml = show2.getInt("centerFreq", getChannelBouquetListXml);

                        getChannelExtendedInfoXml = show2.getInt("unicableSAT", 0);

                        getChannelEpgXml = show2.getInt("bandFreq", getChannelEpgXml);

                        startAutomaticDVBTScan = show2.getInt("diseqc11", 0);

                        startAutomaticDVBCScan = show2.getInt("diseqc12", 0);

                        startOtaDVBCScan = show2.getInt("usals1", 0);

                        startManualDVBCScan = show2.getInt("usals2", 0);

                        startManualDVBTScan = show2.getInt("usals3", 0);

                        startManualIPTVScan = show2.getInt("usals4", 0);

                        onDongleCommunicationStatus_3 = show2.getBoolean("networkScan", false);
                        getCustomerVariationXmlString = show2.getInt("searchRange", 0);
                        getIPTVChListVersionInt = show2.getInt("orderBy", 0);
                        getTransponderListXmlString = show2.getInt("sortMode", 0);

                        onGetChannelListXml(126, 0, 0, 500L);
                        break;
                    }

                    case 711:
                    {
                        getChannelInfoXmlString = 0;

                        Bundle show6 = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");
                        int type = show6.getInt("multicastProtocol", 0);
                        String address = show6.getString("multicastAddress", "");
                        int port = show6.getInt("multicastPort", 1234);
                        com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText handler = switchChannelDown;
                        com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText commands = TorrozaDongleInit;
                        handler.onGetChannelListXml(
                                com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onGetChannelListXml(type,
                                        address, port), 2);
                        break;
                    }

                    case 911:
                    {
                        final Bundle bundle = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        str = "CMD_CHANGE_CHANNEL_TO_IPTV : " + onGetChannelInfoXml.F_(bundle);

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        int index = bundle.getInt("progIdx");
                        if (!onUpgradeStatus.getPackageName()) {
                            getBouquetListXml = 1;
                            com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28100(onDongleGetIntegerData.this,
                                    bundle.getString("ipAddress"), bundle.getInt("ipPort"));
                        } else {
                            getBouquetListXml = 0;
                        }

                        onGetChannelListXml(802, index, param2, 0L);
                        break;
                    }

                    case 99999:
                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("===== MSG_DONGLE_HAS_BEEN_DISCONNECTED");

                        onGetScanResultXml();
                        com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28300(onDongleGetIntegerData.this);
                        onSwitchChannel();

                        if (!getSdkVersion) {
                            getSdkVersion = true;
                            onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 904);
                        }
                        break;

                    case 128:
                        str = "ACTION_TUNER_SET_MODE";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onGetChannelListXml(128, param1, param2, 0L);
                        break;

                    case 129:

                        str = "===== CMD_CH_LIST_IPTV_DATA";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);
                        break;

                    case 130:

                        str = "===== CMD_CH_LIST_IPTV_VERSION";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);
                        break;

                    case 131:
                    {
                        str = "CMD_TUNER_SET_LCN_NUMBER : param1FromActivity = " +
                                param1 +
                                " param1FromActivity = " +
                                param2;

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText handler = switchChannelDown;
                        com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText commands = TorrozaDongleInit;
                        boolean flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
                        byte[] empty = {};
                        // param1 and param2 as four big-endian bytes each
                        byte[] values = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(
                                new byte[]{(byte) (param1 >> 24), (byte) (param1 >> 16), (byte) (param1 >> 8),
                                        (byte) param1},
                                new byte[]{(byte) (param2 >> 24), (byte) (param2 >> 16),
                                        (byte) (param2 >> 8), (byte) param2});
                        byte[] data = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(
                                com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(empty,
                                        new byte[]{}),
                                values);
                        com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(data);
                        boolean flag2 = onGetBouquetListXml.TorroZaDongleInitListener_2;
                        handler.onGetChannelListXml(data, 0);

                        break;
                    }

                    case 500:

                        str = "===== CMD_PRODUCTION_MODE : " + param1;

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onGetChannelListXml(500, param1, 0, 0L);

                        break;

                    case 501:
                    {
                        str = "===== CMD_PRODUCTION_SEND_DATA_BLOCK";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        final Bundle bundlePS = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");
                        com.torroza.tv.dongle.dvb.sdk.onDongleGetIntegerData.access$28400(onDongleGetIntegerData.this, bundlePS);

                        break;
                    }

                    case 502:
                        str = "===== CMD_PRODUCTION_REPORT";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onGetChannelListXml(502, param1, 0, 0L);
                        break;

                    case 800:

                        str = "ACTION_CHANGE_CHANNEL_UP";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        onGetChannelListXml(87, param1, param2, 0L);
                        break;

                    case 801:

                        str = "ACTION_CHANGE_CHANNEL_DOWN";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        onGetChannelListXml(86, param1, param2, 0L);
                        break;

                    case 802:

                        str = "ACTION_CHANGE_CHANNEL_BY_PROGIDX : ProgIDX " + param1;

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        onGetChannelListXml(802, param1, param2, 0L);
                        break;

                    case 803:
                    {
                        final Bundle bundle3 = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        str = "CMD_CHANGE_CHANNEL_TO_OTT : " + onGetChannelInfoXml.F_(bundle3);

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 2;
                        onDongleUpgradeStatus = bundle3.getString("playUrl");

                        TorroZaDongleInitListener("CMD_CB_CHANGE_CHANNEL", onGetChannelInfoXml_2);
                        break;
                    }

                    case 805:
                        str = "===== CMD_SET_CUSTOMER_VARIATION";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onGetChannelListXml(805, param1, 0, 0L);
                        break;

                    case 806:
                        str = "===== CMD_GET_CUSTOMER_VARIATION";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onGetChannelListXml(806, param1, 0, 0L);
                        break;

                    case 807:

                        str = "ACTION_CHANGE_CHANNEL_BY_SID : SID " + param1;

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        onGetChannelListXml(807, param1, param2, 0L);
                        break;

                    case 808:

                        str = "CMD_CHANGE_CHANNEL_BY_PROGIDXAND_PID : ProgIDX " +
                                param1 +
                                " Pid : " +
                                param2;

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        onGetChannelListXml(808, param1, param2, 0L);
                        break;

                    case 809:

                        str = "CMD_CHANGE_CHANNEL_BY_SID_AND_PID : SID " +
                                param1 +
                                " Pid : " +
                                param2;

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 0;
                        onGetChannelListXml(809, param1, param2, 0L);
                        break;

                    case 810:
                        str = "===== CMD_ENABLE_RECORDING";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        TorroZaDongleInitListener(true);
                        break;

                    case 811:
                        str = "===== CMD_DISABLE_RECORDING";

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        TorroZaDongleInitListener(false);
                        break;

                    case 812:
                        str = "===== CMD_SET_RECORDING_PATH : " + tuneChannelDVBC;

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        onDongleGetIntegerData(tuneChannelDVBC);
                        break;

                    case 813:
                    {
                        final Bundle bundle4 = intent.getBundleExtra("EXTRA_NAME_BUNDLE_PARAM1");

                        str = "CMD_CHANGE_CHANNEL_TO_DVR_FILE : " + onGetChannelInfoXml.F_(bundle4);

                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);

                        getSdkVersion = false;
                        playDVRFile = false;
                        getSession = false;

                        getBouquetListXml = 4;
                        onGetAboutDongleXml = bundle4.getString("filePath");

                        TorroZaDongleInitListener("CMD_CB_CHANGE_CHANNEL", onGetChannelInfoXml_2);
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }
}
