package com.torroza.tv.dongle.dvb.sdk;
import android.app.Service;
import android.os.Bundle;
import com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelInfoXml;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Service that keeps the dongle session state and turns the dongle's byte responses into string
 * callbacks, mostly XML. Byte 0 of a response selects the group and byte 1 the command within it.
 */
public class onDongleGetIntegerData extends Service {
    private static long setAdvert;
    private ScheduledExecutorService getAboutDongleInfo;
    int getChannelInfoXmlString;
    String getDVBChListXmlString;
    private Runnable getProductionReport;
    StringBuilder performIPTVTest;
    private com.torroza.tv.dongle.dvb.sdk.cas.onGetChannelListXml setProductionMode;
    com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText switchChannelDown;
    int tuneChannelDVBS;
    int tuneChannelDVBT;
    /**
     * Scratch buffers for length and version fields, reused across responses. Each handler writes
     * all four slots before the conversion.
     */
    private final byte[] onGetScanResultXml = new byte[4];
    private final byte[] onSwitchChannel = new byte[4];
    private final byte[] onDongleUpgradeStatusHelpText = new byte[4];
    final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onUpgradeStatus = com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus();
    final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText TorrozaDongleInit = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText();
    boolean onDongleCommunicationStatus_3 = false;
    boolean onGetChannelBouquetListXml = false;
    int getBouquetListXml = 0;
    int getSignalStatus = 0;
    private int switchChannelUp = 0;
    int tuneToDVBsTp = 0;
    int tuneChannelByProgIdxAndPid = 0;
    int tuneChannelByProgIdx = 0;
    int setSatelliteConfig = 0;
    boolean tuneIPTVChannelLoop = false;
    boolean tuneChannelIPTVByServiceId;
    private boolean tuneIPTVChannel;
    private boolean playDVRFile;
    boolean openCasMainMenu;
    boolean getSdkVersion;
    boolean getSession;
    boolean getAboutNetworkDongleInfo;
    private boolean setRecordingPath;
    private boolean getAdvertStatus;

    /**
     * Creates the executor and the runnable, then obtains the communication helper and registers
     * the response listener. Calling this again replaces all three.
     */
    public final void onGetChannelBouquetListXml() {
        setProductionMode = com.torroza.tv.dongle.dvb.sdk.cas.onGetChannelListXml.onDongleCommunicationStatusHelpText();
        // A core pool size of 0 is accepted. A scheduled executor still starts a worker thread
        // once a task is queued.
        getAboutDongleInfo = Executors.newScheduledThreadPool(0);
        final onDongleGetIntegerData service = this;
        getProductionReport = new Runnable() {
            @Override
            public final void run() {
                // The runnable does nothing until a tuner set response (command 1) sets
                // getSession. When it runs, it stores 3. From then on, command 1 responses skip
                // the scan start and command 16 reports the scan as stopped.
                if (service.getSession) {
                    service.getChannelInfoXmlString = 3;
                    // The helper is read when the runnable runs, not when it is created. That is
                    // why the assignment further down still takes effect here.
                    com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText communication = service.switchChannelDown;
                    Bundle ret = communication.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(), 17);
                    if (ret.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        // Result data that succeeds goes through the same handler as a command 2
                        // response.
                        onDongleGetIntegerData.access$27900(service, ret.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
                    }
                }
            }
        };
        this.switchChannelDown = com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText.TorroZaDongleInitListener();
        this.switchChannelDown.onGetChannelListXml(new com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatus() {
            @Override
            public final void onDongleCommunicationStatus(byte[] recv) {
                byte group = recv[0];
                if (group == -10) {
                    byte command = recv[1];
                    switch (command) {
                        case 1: {
                            // Logging happens only when both static flags are true, but the
                            // message string is built either way.
                            String str = new StringBuilder("Get Tuner Set : ").append(service.getChannelInfoXmlString).toString();
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);
                            }
                            // Once the runnable has stored 3, a tuner set response no longer
                            // restarts the scan sequence. Otherwise getSession is set, a
                            // placeholder scan result with every field at zero is sent, and
                            // request 111 follows carrying the stored value.
                            if (service.getChannelInfoXmlString != 3) {
                                service.getSession = true;
                                service.performIPTVTest = new StringBuilder("<dongle_Scan>\n");
                                service.performIPTVTest.append("<scan status=\"MSG_TUNER_SCAN_SET\" ");
                                service.performIPTVTest.append("lock=\"0\" ");
                                service.performIPTVTest.append("agc=\"0\" ");
                                service.performIPTVTest.append("snr=\"0\" ");
                                service.performIPTVTest.append("progress=\"0\" ");
                                service.performIPTVTest.append("freq=\"0\" ");
                                service.performIPTVTest.append("sr=\"0\" ");
                                service.performIPTVTest.append("mode=\"0\" ");
                                service.performIPTVTest.append("tv=\"0\" ");
                                service.performIPTVTest.append("radio=\"0\"/>\n");
                                service.performIPTVTest.append("</dongle_Scan>");
                                service.getDVBChListXmlString = service.performIPTVTest.toString();
                                service.onGetChannelListXml("CMD_CB_START_SCAN_RESULT", service.getDVBChListXmlString, "MSG_TUNER_SCAN_IN_PROGRESS");
                                // Each step of the scan setup chain issues the next request
                                // through the same four-argument call. The last argument differs
                                // per step: 700 here, 1500 for the LNB, DiSEqC and satellite
                                // steps, 2000 after scan or OTA set, 200 before fetching scan
                                // data, and 0 for list and info fetches.
                                service.onGetChannelListXml(111, service.getChannelInfoXmlString, 0, 700L);
                            }
                            break;
                        }
                        case 2: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Get Tuner Status");
                            }
                            onDongleGetIntegerData.access$27900(service, recv);
                            break;
                        }
                        case 3: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Channel Change");
                            }
                            service.onDongleCommunicationStatusHelpText(recv);
                            break;
                        }
                        case 4: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Tuner goes standby");
                            }
                            // A standby response is only logged; no callback follows.
                            break;
                        }
                        case 5: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Tuner Set Mode");
                            }
                            onDongleGetIntegerData.access$22400(service, "CMD_CB_TUNER_SET_MODE", 0, "");
                            break;
                        }
                        case 7: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Get LNB Setup");
                            }
                            service.performIPTVTest = new StringBuilder("<dongle_Scan>\n");
                            service.performIPTVTest.append("<scan status=\"MSG_TUNER_LNB_SET\" ");
                            service.performIPTVTest.append("lock=\"0\" ");
                            service.performIPTVTest.append("agc=\"0\" ");
                            service.performIPTVTest.append("snr=\"0\" ");
                            service.performIPTVTest.append("progress=\"0\" ");
                            service.performIPTVTest.append("freq=\"0\" ");
                            service.performIPTVTest.append("sr=\"0\" ");
                            service.performIPTVTest.append("mode=\"0\" ");
                            service.performIPTVTest.append("tv=\"0\" ");
                            service.performIPTVTest.append("radio=\"0\"/>\n");
                            service.performIPTVTest.append("</dongle_Scan>");
                            service.getDVBChListXmlString = service.performIPTVTest.toString();
                            service.onGetChannelListXml("CMD_CB_START_SCAN_RESULT", service.getDVBChListXmlString, "MSG_TUNER_SCAN_IN_PROGRESS");
                            service.onGetChannelListXml(127, 0, 0, 1500L);
                            break;
                        }
                        case 8: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Get DiSEqC Setup");
                            }
                            service.performIPTVTest = new StringBuilder("<dongle_Scan>\n");
                            service.performIPTVTest.append("<scan status=\"MSG_TUNER_DISEQC_SET\" ");
                            service.performIPTVTest.append("lock=\"0\" ");
                            service.performIPTVTest.append("agc=\"0\" ");
                            service.performIPTVTest.append("snr=\"0\" ");
                            service.performIPTVTest.append("progress=\"0\" ");
                            service.performIPTVTest.append("freq=\"0\" ");
                            service.performIPTVTest.append("sr=\"0\" ");
                            service.performIPTVTest.append("mode=\"0\" ");
                            service.performIPTVTest.append("tv=\"0\" ");
                            service.performIPTVTest.append("radio=\"0\"/>\n");
                            service.performIPTVTest.append("</dongle_Scan>");
                            service.getDVBChListXmlString = service.performIPTVTest.toString();
                            service.onGetChannelListXml("CMD_CB_START_SCAN_RESULT", service.getDVBChListXmlString, "MSG_TUNER_SCAN_IN_PROGRESS");
                            // Chooses between 132 and 125 as the next request. The satellite setup
                            // step always continues with 125.
                            if (service.onUpgradeStatus.getBouquetListXml()) {
                                service.onGetChannelListXml(132, 0, 0, 1500L);
                            } else {
                                service.onGetChannelListXml(125, 0, 0, 1500L);
                            }
                            break;
                        }
                        case 9: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Get Satellite Setup");
                            }
                            service.performIPTVTest = new StringBuilder("<dongle_Scan>\n");
                            service.performIPTVTest.append("<scan status=\"MSG_TUNER_SATELLITE_SET\" ");
                            service.performIPTVTest.append("lock=\"0\" ");
                            service.performIPTVTest.append("agc=\"0\" ");
                            service.performIPTVTest.append("snr=\"0\" ");
                            service.performIPTVTest.append("progress=\"0\" ");
                            service.performIPTVTest.append("freq=\"0\" ");
                            service.performIPTVTest.append("sr=\"0\" ");
                            service.performIPTVTest.append("mode=\"0\" ");
                            service.performIPTVTest.append("tv=\"0\" ");
                            service.performIPTVTest.append("radio=\"0\"/>\n");
                            service.performIPTVTest.append("</dongle_Scan>");
                            service.getDVBChListXmlString = service.performIPTVTest.toString();
                            service.onGetChannelListXml("CMD_CB_START_SCAN_RESULT", service.getDVBChListXmlString, "MSG_TUNER_SCAN_IN_PROGRESS");
                            service.onGetChannelListXml(125, 0, 0, 1500L);
                            break;
                        }
                        case 16: {
                            String str = new StringBuilder("Get Tuner Scan scanType : ").append(service.getChannelInfoXmlString).toString();
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);
                            }
                            service.performIPTVTest = new StringBuilder("<dongle_Scan>\n");
                            if (service.getChannelInfoXmlString != 3) {
                                service.performIPTVTest.append("<scan status=\"MSG_TUNER_SCAN_SCAN\" ");
                                // From here until the flag is cleared, status wrappers are
                                // ignored.
                                service.getAboutNetworkDongleInfo = true;
                                service.onGetChannelListXml(112, 0, 0, 2000L);
                            } else {
                                service.performIPTVTest.append("<scan status=\"MSG_TUNER_SCAN_STOPPED\" ");
                                service.getAboutNetworkDongleInfo = false;
                                // getSession is cleared only while the stopped notice is delivered
                                // and is set back to true afterwards. The runnable's check
                                // therefore sees false only during that call.
                                service.getSession = false;
                                service.TorroZaDongleInitListener("CMD_CB_GET_SIGNAL_STATUS", "MSG_TUNER_SCAN_STOPPED");
                                service.getSession = true;
                            }
                            service.performIPTVTest.append("lock=\"0\" ");
                            service.performIPTVTest.append("agc=\"0\" ");
                            service.performIPTVTest.append("snr=\"0\" ");
                            service.performIPTVTest.append("progress=\"0\" ");
                            service.performIPTVTest.append("freq=\"0\" ");
                            service.performIPTVTest.append("sr=\"0\" ");
                            service.performIPTVTest.append("mode=\"0\" ");
                            service.performIPTVTest.append("tv=\"0\" ");
                            service.performIPTVTest.append("radio=\"0\"/>\n");
                            service.performIPTVTest.append("</dongle_Scan>");
                            service.getDVBChListXmlString = service.performIPTVTest.toString();
                            service.onGetChannelListXml("CMD_CB_START_SCAN_RESULT", service.getDVBChListXmlString, "MSG_TUNER_SCAN_IN_PROGRESS");
                            break;
                        }
                        case 17: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Get Scan Data Length");
                            }
                            // In mode 2 the length is four bytes, recv[2] to recv[5], copied in
                            // order into slots 0 to 3. Otherwise it is two bytes, recv[2] and
                            // recv[3], placed in slots 2 and 3.
                            if (service.onUpgradeStatus.onGetScanResultXml() == 2) {
                                service.onGetScanResultXml[3] = recv[5];
                                service.onGetScanResultXml[2] = recv[4];
                                service.onGetScanResultXml[1] = recv[3];
                                service.onGetScanResultXml[0] = recv[2];
                            } else {
                                service.onGetScanResultXml[3] = recv[3];
                                service.onGetScanResultXml[2] = recv[2];
                                // The upper slots are zeroed explicitly because commands 32, 34
                                // and 36 share this buffer. Without this, a four-byte value from
                                // an earlier response would leave stale high bytes here.
                                service.onGetScanResultXml[1] = 0;
                                service.onGetScanResultXml[0] = 0;
                            }
                            service.getSignalStatus = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(service.onGetScanResultXml);
                            String str = new StringBuilder("Scan Channel List Length = ").append(service.getSignalStatus).toString();
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(str);
                            }
                            // A zero length sends an empty channel list immediately instead of
                            // requesting scan data. Any other value requests the data.
                            if (service.getSignalStatus == 0) {
                                service.onGetChannelListXml("CMD_CB_START_SCAN_RESULT", "<ch_List><ch_List/>", "CMD_CB_START_SCAN_RESULT_TYPE_DVB");
                            } else {
                                service.onGetChannelListXml(114, 0, 0, 200L);
                            }
                            break;
                        }
                        case 18: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Get Scan Data");
                            }
                            String xml = onGetChannelInfoXml.TorroZaDongleInitListener(recv);
                            service.onGetChannelListXml("CMD_CB_START_SCAN_RESULT", xml, "CMD_CB_START_SCAN_RESULT_TYPE_DVB");
                            break;
                        }
                        case 19: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Get OTA Set");
                            }
                            service.onGetChannelListXml(112, 0, 0, 2000L);
                            break;
                        }
                        case 20: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Get OTA Start");
                            }
                            // Starts OTA status polling through request 117. Status wrapper
                            // handling stays suppressed until state 3.
                            service.getAboutNetworkDongleInfo = true;
                            service.onGetChannelListXml(117, 0, 0, 2000L);
                            break;
                        }
                        case 21: {
                            byte otaState = recv[2];
                            if (otaState == 0) {
                                service.TorroZaDongleInitListener("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_WAITING_FOR_DATA");
                            } else if (otaState == 1) {
                                service.TorroZaDongleInitListener("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_DOWNLOADING_DATA");
                            } else if (otaState == 2) {
                                service.TorroZaDongleInitListener("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_FLASHING");
                            } else if (otaState == 3) {
                                service.TorroZaDongleInitListener("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_DONE_AND_RESTART");
                                // State 3 is the only one that ends the polling below. Every other
                                // value, listed or not, keeps it going at 3000 ms.
                                service.getAboutNetworkDongleInfo = false;
                            } else if (otaState == 16) {
                                service.TorroZaDongleInitListener("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_NO_DATA_ON_TP");
                            } else if (otaState == 17) {
                                service.TorroZaDongleInitListener("CMD_CB_OTA_STATUS", "MSG_OTA_UPGRADE_FAILED");
                            }
                            // Keep polling the OTA status while the upgrade is running
                            if (service.getAboutNetworkDongleInfo) {
                                service.onGetChannelListXml(117, 0, 0, 3000L);
                            }
                            break;
                        }
                        case 32: {
                            // In mode 2 the version follows the four-byte length at recv[6] and
                            // recv[7]. In the other mode it follows the two-byte length at recv[4]
                            // and recv[5]. The version is always two bytes wide, with slots 0 and
                            // 1 zeroed.
                            if (service.onUpgradeStatus.onGetScanResultXml() == 2) {
                                service.onGetScanResultXml[3] = recv[5];
                                service.onGetScanResultXml[2] = recv[4];
                                service.onGetScanResultXml[1] = recv[3];
                                service.onGetScanResultXml[0] = recv[2];
                                service.onSwitchChannel[3] = recv[7];
                                service.onSwitchChannel[2] = recv[6];
                                service.onSwitchChannel[1] = 0;
                                service.onSwitchChannel[0] = 0;
                            } else {
                                service.onGetScanResultXml[3] = recv[3];
                                service.onGetScanResultXml[2] = recv[2];
                                service.onGetScanResultXml[1] = 0;
                                service.onGetScanResultXml[0] = 0;
                                service.onSwitchChannel[3] = recv[5];
                                service.onSwitchChannel[2] = recv[4];
                                service.onSwitchChannel[1] = 0;
                                service.onSwitchChannel[0] = 0;
                            }
                            service.getSignalStatus = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(service.onGetScanResultXml);
                            service.switchChannelUp = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(service.onSwitchChannel);
                            String lengthText = new StringBuilder("Channel List Length = ").append(service.getSignalStatus).toString();
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(lengthText);
                            }
                            String versionText = new StringBuilder("Channel List Version = ").append(service.switchChannelUp).toString();
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(versionText);
                            }
                            // Lengths above 30 trigger the list fetch. Exactly 23 is reported as
                            // an empty list, and every other value up to 30, including 0, is
                            // reported as an XML error.
                            if (service.getSignalStatus > 30) {
                                service.onGetChannelListXml(102, 0, 0, 0L);
                            } else if (service.getSignalStatus == 23) {
                                service.TorroZaDongleInitListener("CMD_CB_GET_CHLIST_XML", "MSG_CHLIST_EMPTY");
                            } else {
                                service.TorroZaDongleInitListener("CMD_CB_GET_CHLIST_XML", "MSG_CHLIST_XML_ERROR");
                            }
                            break;
                        }
                        case 33: {
                            String xml = onGetChannelInfoXml.TorroZaDongleInitListener(recv);
                            // The String overload decides whether the built XML is accepted. If it
                            // is not, the error message is sent instead, so the callback gets
                            // either list XML or an MSG_ string.
                            if (onGetChannelInfoXml.TorroZaDongleInitListener(xml)) {
                                service.TorroZaDongleInitListener("CMD_CB_GET_CHLIST_XML", xml);
                            } else {
                                service.TorroZaDongleInitListener("CMD_CB_GET_CHLIST_XML", "MSG_CHLIST_XML_ERROR");
                            }
                            break;
                        }
                        case 34: {
                            // Unlike commands 17 and 32, this always reads the four-byte layout,
                            // whatever the mode.
                            service.onGetScanResultXml[3] = recv[5];
                            service.onGetScanResultXml[2] = recv[4];
                            service.onGetScanResultXml[1] = recv[3];
                            service.onGetScanResultXml[0] = recv[2];
                            service.onSwitchChannel[3] = recv[7];
                            service.onSwitchChannel[2] = recv[6];
                            service.onSwitchChannel[1] = 0;
                            service.onSwitchChannel[0] = 0;
                            service.getSignalStatus = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(service.onGetScanResultXml);
                            service.switchChannelUp = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(service.onSwitchChannel);
                            String lengthText = new StringBuilder("Bouquet List Length = ").append(service.getSignalStatus).toString();
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(lengthText);
                            }
                            String versionText = new StringBuilder("Bouquet List Version = ").append(service.switchChannelUp).toString();
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(versionText);
                            }
                            // Bouquet lists need a length of 33 or more. Anything shorter is
                            // reported as empty, including 23, and there is no error branch here.
                            if (service.getSignalStatus >= 33) {
                                service.onGetChannelListXml(122, 0, 0, 0L);
                            } else {
                                service.TorroZaDongleInitListener("CMD_CB_GET_BQ_LIST_XML", "MSG_BQLIST_EMPTY");
                            }
                            break;
                        }
                        case 35: {
                            String xml = onGetChannelInfoXml.TorroZaDongleInitListener(recv);
                            if (onGetChannelInfoXml.TorroZaDongleInitListener(xml)) {
                                service.TorroZaDongleInitListener("CMD_CB_GET_BQ_LIST_XML", xml);
                            } else {
                                service.TorroZaDongleInitListener("CMD_CB_GET_BQ_LIST_XML", "MSG_BQLIST_XML_ERROR");
                            }
                            break;
                        }
                        case 36: {
                            // Always reads the four-byte layout. The thresholds are the same as
                            // for command 32.
                            service.onGetScanResultXml[3] = recv[5];
                            service.onGetScanResultXml[2] = recv[4];
                            service.onGetScanResultXml[1] = recv[3];
                            service.onGetScanResultXml[0] = recv[2];
                            service.getSignalStatus = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(service.onGetScanResultXml);
                            String lengthText = new StringBuilder("Bouquet Channel List Length = ").append(service.getSignalStatus).toString();
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(lengthText);
                            }
                            // Above 30 the data is fetched. 23 is reported as empty, and any other
                            // value is reported as an error.
                            if (service.getSignalStatus > 30) {
                                service.onGetChannelListXml(124, 0, 0, 0L);
                            } else if (service.getSignalStatus == 23) {
                                service.TorroZaDongleInitListener("CMD_CB_CH_BQ_LIST_XML", "MSG_CHLIST_EMPTY");
                            } else {
                                service.TorroZaDongleInitListener("CMD_CB_CH_BQ_LIST_XML", "MSG_CHLIST_XML_ERROR");
                            }
                            break;
                        }
                        case 37: {
                            String xml = onGetChannelInfoXml.TorroZaDongleInitListener(recv);
                            if (onGetChannelInfoXml.TorroZaDongleInitListener(xml)) {
                                service.TorroZaDongleInitListener("CMD_CB_CH_BQ_LIST_XML", xml);
                            } else {
                                service.TorroZaDongleInitListener("CMD_CB_CH_BQ_LIST_XML", "MSG_CHLIST_XML_ERROR");
                            }
                            break;
                        }
                        case 48: {
                            // Same layout rule as command 17, but into
                            // onDongleUpgradeStatusHelpText, which commands 48, 50, 53 and 66
                            // share.
                            if (service.onUpgradeStatus.onGetScanResultXml() == 2) {
                                service.onDongleUpgradeStatusHelpText[3] = recv[5];
                                service.onDongleUpgradeStatusHelpText[2] = recv[4];
                                service.onDongleUpgradeStatusHelpText[1] = recv[3];
                                service.onDongleUpgradeStatusHelpText[0] = recv[2];
                            } else {
                                service.onDongleUpgradeStatusHelpText[3] = recv[3];
                                service.onDongleUpgradeStatusHelpText[2] = recv[2];
                                service.onDongleUpgradeStatusHelpText[1] = 0;
                                service.onDongleUpgradeStatusHelpText[0] = 0;
                            }
                            service.tuneChannelByProgIdx = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(service.onDongleUpgradeStatusHelpText);
                            String lengthText = new StringBuilder("EPG Date Length = ").append(service.tuneChannelByProgIdx).toString();
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(lengthText);
                            }
                            // EPG data is only requested above 30. For a shorter length no
                            // callback is sent; only openCasMainMenu is set.
                            if (service.tuneChannelByProgIdx > 30) {
                                service.onGetChannelListXml(106, service.tuneChannelDVBT, 0, 0L);
                            } else {
                                // openCasMainMenu is set on every path that ends an EPG, channel
                                // info or event description sequence. It is never set on a path
                                // that makes a further request.
                                service.openCasMainMenu = true;
                            }
                            break;
                        }
                        case 49: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("EPG Data");
                            }
                            // The XML starts at offset 2, after the group and command bytes.
                            String xml = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(recv, 2);
                            if (onGetChannelInfoXml.TorroZaDongleInitListener(xml)) {
                                service.TorroZaDongleInitListener("CMD_CB_GET_CHEPG_XML", xml);
                            } else {
                                service.TorroZaDongleInitListener("CMD_CB_GET_CHEPG_XML", "MSG_CHEPG_XML_ERROR");
                            }
                            service.openCasMainMenu = true;
                            break;
                        }
                        case 50: {
                            if (service.onUpgradeStatus.onGetScanResultXml() == 2) {
                                service.onDongleUpgradeStatusHelpText[3] = recv[5];
                                service.onDongleUpgradeStatusHelpText[2] = recv[4];
                                service.onDongleUpgradeStatusHelpText[1] = recv[3];
                                service.onDongleUpgradeStatusHelpText[0] = recv[2];
                            } else {
                                service.onDongleUpgradeStatusHelpText[3] = recv[3];
                                service.onDongleUpgradeStatusHelpText[2] = recv[2];
                                service.onDongleUpgradeStatusHelpText[1] = 0;
                                service.onDongleUpgradeStatusHelpText[0] = 0;
                            }
                            service.tuneToDVBsTp = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(service.onDongleUpgradeStatusHelpText);
                            String lengthText = new StringBuilder("Channel Info Length = ").append(service.tuneToDVBsTp)
                                    .append(" ProgIdx = ").append(service.tuneChannelDVBT).toString();
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(lengthText);
                            }
                            // Unlike commands 48 and 53, a short channel info length also reports
                            // MSG_CHINFO_XML_EMPTY before setting the flag.
                            if (service.tuneToDVBsTp > 30) {
                                service.onGetChannelListXml(104, service.tuneChannelDVBT, 0, 0L);
                            } else {
                                service.TorroZaDongleInitListener("CMD_CB_GET_CHINFO_XML", "MSG_CHINFO_XML_EMPTY");
                                service.openCasMainMenu = true;
                            }
                            break;
                        }
                        case 51: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Channel Info Data");
                            }
                            String xml = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(recv, 2);
                            if (onGetChannelInfoXml.TorroZaDongleInitListener(xml)) {
                                service.TorroZaDongleInitListener("CMD_CB_GET_CHINFO_XML", xml);
                            } else {
                                service.TorroZaDongleInitListener("CMD_CB_GET_CHINFO_XML", "MSG_CHINFO_XML_ERROR");
                            }
                            service.openCasMainMenu = true;
                            break;
                        }
                        case 53: {
                            // Always reads the four-byte layout, whatever the mode.
                            service.onDongleUpgradeStatusHelpText[3] = recv[5];
                            service.onDongleUpgradeStatusHelpText[2] = recv[4];
                            service.onDongleUpgradeStatusHelpText[1] = recv[3];
                            service.onDongleUpgradeStatusHelpText[0] = recv[2];
                            service.tuneChannelByProgIdxAndPid = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(service.onDongleUpgradeStatusHelpText);
                            String lengthText = new StringBuilder("Channel Event Desc Info Length = ").append(service.tuneChannelByProgIdxAndPid).toString();
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(lengthText);
                            }
                            if (service.tuneChannelByProgIdxAndPid > 30) {
                                // Passes the values currently held in tuneChannelDVBS and
                                // tuneChannelDVBT with the request.
                                service.onGetChannelListXml(120, service.tuneChannelDVBS, service.tuneChannelDVBT, 0L);
                            } else {
                                service.openCasMainMenu = true;
                            }
                            break;
                        }
                        case 54: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Channel Event Desc Data");
                            }
                            String xml = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(recv, 2);
                            if (onGetChannelInfoXml.TorroZaDongleInitListener(xml)) {
                                service.TorroZaDongleInitListener("CMD_CB_GET_CHEPG_EVENT_XML", xml);
                            } else {
                                service.TorroZaDongleInitListener("CMD_CB_GET_CHEPG_EVENT_XML", "MSG_CHEPG_DESC_XML_ERROR");
                            }
                            service.openCasMainMenu = true;
                            break;
                        }
                        case 66: {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Get Customer Variation");
                            }
                            // Masking gives the unsigned value 0 to 255; for example, byte -1
                            // becomes 255. The four bytes after it, recv[3] to recv[6], sit one
                            // position later than in the length responses.
                            service.setSatelliteConfig = recv[2] & 0xFF;
                            service.onDongleUpgradeStatusHelpText[3] = recv[6];
                            service.onDongleUpgradeStatusHelpText[2] = recv[5];
                            service.onDongleUpgradeStatusHelpText[1] = recv[4];
                            service.onDongleUpgradeStatusHelpText[0] = recv[3];
                            String variation = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(service.onDongleUpgradeStatusHelpText);
                            onDongleGetIntegerData.access$22400(service, "CMD_CB_GET_CUSTOMER_VARIATION", service.setSatelliteConfig, variation);
                            break;
                        }
                        default:
                            break;
                    }
                    // Every group -10 response ends here, including unknown commands, so the group
                    // -5 check below is never reached for them.
                    return;
                }
                // Only command 2 of group -5 is handled. Other group -5 commands and other groups
                // are ignored.
                if (group == -5 && recv[1] == 2) {
                    com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(Arrays.copyOfRange(recv, 0, 1));
                    boolean verbose1 = onGetBouquetListXml.onDongleCommunicationStatus_3;
                    com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(Arrays.copyOfRange(recv, 1, 2));
                    boolean verbose2 = onGetBouquetListXml.onDongleCommunicationStatus_3;
                    com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(Arrays.copyOfRange(recv, 2, 4));
                    boolean verbose3 = onGetBouquetListXml.onDongleCommunicationStatus_3;
                    com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(Arrays.copyOfRange(recv, 4, 5));
                    boolean verbose4 = onGetBouquetListXml.onDongleCommunicationStatus_3;
                    com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(Arrays.copyOfRange(recv, 5, 13));
                    boolean verbose5 = onGetBouquetListXml.onDongleCommunicationStatus_3;
                    com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(Arrays.copyOfRange(recv, 13, 25)).trim();
                    boolean verbose6 = onGetBouquetListXml.onDongleCommunicationStatus_3;
                    com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(Arrays.copyOfRange(recv, 25, 67)).trim();
                    boolean verbose7 = onGetBouquetListXml.onDongleCommunicationStatus_3;
                    // Production report layout: recv[2] and recv[3] are reserved, recv[5] to
                    // recv[12] hold the serial number, recv[13] to recv[24] the vscId, and
                    // recv[25] to recv[66] the vrfCode. Bytes 0, 1 and 4 are not part of the
                    // report. Arrays.copyOfRange pads with zero bytes when the array ends before
                    // the end index, and throws if the start index lies past the end.
                    long reserved = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleCommunicationStatus(Arrays.copyOfRange(recv, 2, 4));
                    long serialNumber = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleCommunicationStatus(Arrays.copyOfRange(recv, 5, 13));
                    // new String decodes with the platform default charset. The trim applied below
                    // also removes trailing zero padding, because trim drops every char up to
                    // U+0020.
                    String vscId = new String(Arrays.copyOfRange(recv, 13, 25));
                    String vrfCode = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(Arrays.copyOfRange(recv, 25, 67));
                    service.performIPTVTest = new StringBuilder("<production>\n");
                    service.performIPTVTest.append(new StringBuilder("<report reserved=\"").append(reserved).append("\" ").toString());
                    service.performIPTVTest.append(new StringBuilder("serialNumber=\"").append(serialNumber).append("\" ").toString());
                    service.performIPTVTest.append(new StringBuilder("vscId=\"").append(vscId.trim()).append("\" ").toString());
                    service.performIPTVTest.append(new StringBuilder("vrfCode=\"").append(vrfCode.trim()).append("\" />\n").toString());
                    service.performIPTVTest.append("</production>");
                    service.TorroZaDongleInitListener("CMD_CB_PRODUCTION_MODE", service.performIPTVTest.toString());
                }
            }

            @Override
            public final void onDongleCommunicationStatusHelpText(String msg) {
                String logText = "onGetData : ".concat(String.valueOf(msg));
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(logText);
                }
                // Only the USB error is forwarded, with the message used as both command and text.
                // Any other message is only logged.
                if (msg.equals("MSG_COMMUNICATION_FAILED_USB_ERROR")) {
                    service.TorroZaDongleInitListener("MSG_COMMUNICATION_FAILED_USB_ERROR", "MSG_COMMUNICATION_FAILED_USB_ERROR");
                }
            }

            @Override
            public final void onGetChannelListXml(byte[] b) {
                // Command status wrapper: "USBS" signature, 13 bytes, status flags in the last byte
                if (!service.getSdkVersion && !service.getAboutNetworkDongleInfo && b[0] == 85 && b[1] == 83
                        && b[2] == 66 && b[3] == 83 && b.length == 13) {
                    byte status = b[12];
                    // The status byte is promoted to int, and Java masks a negative shift distance
                    // to its low five bits, so "<< -5" is "<< 27". The result is negative exactly
                    // when bit 4 is set: status 0x10 shifted by 27 gives 0x80000000. In the same
                    // way -2, -3, -4, -6 and -7 test bits 1, 2, 3, 5 and 6. The sign-extended high
                    // bits and bit 7 are shifted out and are never tested. The bit 4 event is
                    // handled whether or not tuneChannelIPTVByServiceId is set.
                    // tuneIPTVChannelLoop suppresses both this event and the whole tuner block
                    // below.
                    if (!service.tuneIPTVChannelLoop && status << -5 < 0) {
                        onDongleGetIntegerData.access$25900(service);
                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[onGetCSW] CAS event: new event is there");
                        }
                        onDongleGetIntegerData.access$27800(service);
                    }
                    if (service.tuneChannelIPTVByServiceId && !service.tuneIPTVChannelLoop) {
                        // The signal and scramble checks apply only while getBouquetListXml is 0.
                        // Bits 2, 3 and 6 are checked regardless.
                        if (service.getBouquetListXml == 0) {
                            // With no signal the handler returns at once, so bits 3, 5 and 6 are
                            // not looked at for this wrapper.
                            if (status << -2 < 0) {
                                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[onGetCSW] Tuner Status b1: No Signal ");
                                }
                                service.tuneIPTVChannel = false;
                                return;
                            }
                            // The return to signal is detected through tuneIPTVChannel. With
                            // playDVRFile set, the stream is reset and the handler returns, so the
                            // remaining bits wait for the next wrapper.
                            if (!service.tuneIPTVChannel) {
                                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[onGetCSW] Tuner Status b1: Signal OK");
                                }
                                service.tuneIPTVChannel = true;
                                if (service.tuneChannelIPTVByServiceId && service.playDVRFile) {
                                    if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[onGetCSW] Tuner Status b1: Signal OK, reset full TS");
                                    }
                                    onDongleGetIntegerData.access$28000(service);
                                    return;
                                }
                            }
                        }
                        // Bit 2 is only logged, and only when logging is on.
                        if (status << -3 < 0 && onGetBouquetListXml.onGetBouquetListXml
                                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[onGetCSW] SAC Status SET");
                        }
                        // Bit 3 is edge-triggered through setRecordingPath. START is sent once
                        // when the bit becomes set and STOP once when it clears, not on every
                        // wrapper.
                        if (status << -4 < 0) {
                            if (!service.setRecordingPath) {
                                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[onGetCSW] TP Event: channel list update start...");
                                }
                                service.setRecordingPath = true;
                                service.TorroZaDongleInitListener("CMD_CB_UPDATE_CHANNEL_LIST", "CMD_CB_UPDATE_CHANNEL_LIST_START");
                            }
                        } else if (service.setRecordingPath) {
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[onGetCSW] TP Event: channel list update stop...");
                            }
                            service.setRecordingPath = false;
                            service.TorroZaDongleInitListener("CMD_CB_UPDATE_CHANNEL_LIST", "CMD_CB_UPDATE_CHANNEL_LIST_STOP");
                        }
                        if (service.getBouquetListXml == 0) {
                            if (status << -6 < 0) {
                                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[onGetCSW] Stream event: SCRAMBLED ");
                                }
                                // Clearing tuneIPTVChannel here makes the next unscrambled wrapper
                                // count as a recovery.
                                service.tuneIPTVChannel = false;
                            } else if (!service.tuneIPTVChannel) {
                                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[onGetCSW] Scrambled Channel: OK");
                                }
                                service.tuneIPTVChannel = true;
                                if (service.tuneChannelIPTVByServiceId && service.playDVRFile) {
                                    // For the value 184 the stream is reset on every recovery.
                                    // This path skips the once-per-minute limit and does not
                                    // update setAdvert.
                                    if (service.onUpgradeStatus.onDongleCommunicationStatusHelpText() == 184) {
                                        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[onGetCSW] Scrambled Channel: _BUYER_RCN_USA detected, reset full TS");
                                        }
                                        onDongleGetIntegerData.access$28000(service);
                                    } else {
                                        // Reset the stream at most once per minute
                                        long elapsed = System.currentTimeMillis() - onDongleGetIntegerData.setAdvert;
                                        if (elapsed > 60000L) {
                                            String logText = new StringBuilder("[onGetCSW] Scrambled Channel: RESET(").append(elapsed).append(")").toString();
                                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(logText);
                                            }
                                            onDongleGetIntegerData.setAdvert = System.currentTimeMillis();
                                            onDongleGetIntegerData.access$28000(service);
                                        } else {
                                            String logText = new StringBuilder("[onGetCSW] Scrambled Channel, but too early to RESET(").append(elapsed).append(")!").toString();
                                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(logText);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Bit 6 is edge-triggered too, but only the rising edge sends a callback.
                        // When the bit clears, only the flag is reset.
                        if (status << -7 < 0) {
                            if (!service.getAdvertStatus) {
                                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[onGetCSW] Channel Event Update");
                                }
                                service.getAdvertStatus = true;
                                service.TorroZaDongleInitListener("CMD_CB_NEW_CHANNEL_EVENT", "");
                                return;
                            }
                        } else if (service.getAdvertStatus) {
                            service.getAdvertStatus = false;
                        }
                    }
                }
            }

            @Override
            public final void onDongleGetIntegerData(byte[] data, byte[] extra) {
            }
        });
    }
}
