package com.torroza.tv.dongle.dvb.sdk;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.R;
import com.torroza.tv.dongle.dvb.sdk.cas.CASMainMenuActivity;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelInfoXml;

public class TorrozaDongleInit {
    private onDongleCommunicationStatusHelpText onDongleUpgradeStatusHelpText;
    volatile TorroZaDongleInitListener onUpgradeStatusHelpText;
    private boolean isServicesRunning;
    Context onUpgradeStatus;
    private final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onGetChannelBouquetListXml;




    public String getSignalStatusXml() {
        String errorMessage = "<dongle_Scan></dongle_Scan>\n";
        if (onDongleUpgradeStatusHelpText != null) {
            Bundle result = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(), 17);
            if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    byte[] resp = result.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                    int frequency;
                    byte[] buffer = new byte[4];
                    buffer[3] = resp[9];
                    buffer[2] = resp[8];
                    buffer[1] = resp[7];
                    buffer[0] = 0;
                    frequency = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(buffer);

                    byte[] buffer1 = new byte[4];
                    buffer1[3] = resp[11];
                    buffer1[2] = resp[10];
                    buffer1[1] = 0;
                    buffer1[0] = 0;
                    int symbolRate = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(buffer1);
                    int mode = resp[12] &0xFF;
                    int signalLevel = resp[3] &0xFF;
                    int signalBer = resp[4] &0xFF;
                    int signalLock = resp[2] &0x1;

                    StringBuilder xmlBuilder = new StringBuilder();
                    xmlBuilder.append("<dongle_Scan>").append("\n");

                    xmlBuilder.append("<scan ");
                    xmlBuilder.append("status=\"" + "0" + "\" ");
                    xmlBuilder.append("lock=\"" + signalLock + "\" ");
                    xmlBuilder.append("" + signalLevel + "\" ");
                    xmlBuilder.append("" + signalBer + "\" ");
                    xmlBuilder.append("progress=\"" + "0" + "\" ");
                    xmlBuilder.append("freq=\"" + frequency + "\" ");
                    xmlBuilder.append("" + symbolRate + "\" ");
                    xmlBuilder.append("mode=\"" + mode + "\" ");
                    xmlBuilder.append("");
                    xmlBuilder.append("radio=\"" + "0" + "\"");
                    xmlBuilder.append("/>").append("\n");

                    xmlBuilder.append("</dongle_Scan>");

                    return xmlBuilder.toString();
                }
            }
        }
        return errorMessage;
    }



    public boolean tuneToDVBsTp(String selectOption, String sat, String dates, int lnb1, String tpOption, int frequency, int symbolrate, int lnb2,
                                int lnb3, int lnb4, int onid) {
        if (onDongleUpgradeStatusHelpText != null) {


            Bundle resultapi = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleGetIntegerData(lnb2,
                    lnb3, lnb4,0,0), 2);
            if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                resultapi =
                        onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatusHelpText(
                                onid, 0,0,0,0, 0), 2);
                if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    resultapi =
                            onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(selectOption, sat, dates, lnb1), 2);

                    if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        resultapi = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(tpOption,
                                sat, dates, lnb1, frequency, symbolrate), 2);
                        return resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
                    }


                }


            }



        }
        return false;
    }

    public void setLCNNumber(int initialSequence, int lastSequence) {
        onDongleCommunicationStatusHelpText(131, initialSequence, lastSequence);
    }

    public void tuneChannelByProgIdx(int progIdx) {

        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);

        onGetChannelListXml(802, progIdx);
    }

    public void tuneChannelByProgIdxAndPid(int progIdx, int pid) {
        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);

        onDongleCommunicationStatusHelpText(808, progIdx, pid);
    }

    // DVB-T
    public void tuneChannelDVBT(int frequency, int bandwidth, int progIdx) {
        onGetChannelListXml(TunerType.DVBTT, 0, bandwidth, 0, frequency, progIdx);


    }

    public void tuneChannelISDBT(int frequency, int progIdx) {
        onGetChannelListXml(TunerType.ISDBT, 0, 6, 0, frequency, progIdx);
    }

    public void tuneChannelDVBC(TunerType type, int frequency, int modeValue, int symbolRate, int progIdx) {
        onGetChannelListXml(type, modeValue, 0, symbolRate, frequency, progIdx);
    }

    public void tuneChannelATSCJ83(int frequency, int modeValue, int symbolRate, int progIdx) {
        onGetChannelListXml(TunerType.DVBCB, modeValue, 0, symbolRate, frequency, progIdx);
    }

    public void tuneChannelATSCVSB8(int frequency, int bandwidth, int progIdx) {
        onGetChannelListXml(TunerType.DVBTT, 0, bandwidth, 0, frequency, progIdx);
    }

    public boolean setSatelliteConfig(String selectOption, String sat, String dates, int lnb1, int lnb2, int lnb3, int lnb4, int onid) {
        Bundle resultapi;
        

        resultapi = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleGetIntegerData(lnb2,
                lnb3, lnb4,0,0), 2);
        if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            resultapi =
                    onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatusHelpText(
                            onid, 0,0,0,0, 0), 2);
            if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                resultapi =
                        onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(selectOption, sat, dates, lnb1), 2);
                return resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");



            }
        }
        return false;
    }

    public void tuneChannelDVBS(String sat, String satName, String fta_enc, int lnb1, int frequency, int symbolrate, int lnb2, int lnb3, int lnb4, int onid, int progIdx) {

        Bundle resultapi;

        resultapi = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleGetIntegerData(lnb2,
                lnb3, lnb4,0,0), 2);
        if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            resultapi =
                    onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatusHelpText(
                            onid, 0,0,0,0, 0), 2);
            if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                resultapi =
                        onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(sat, satName, fta_enc, lnb1), 2);

                if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    resultapi = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(sat,
                            satName, fta_enc, lnb1, frequency, symbolrate), 2);
                    if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
                        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
                        b_(intent);
                        onGetChannelListXml(807, progIdx);
                    }

                }
            }
        }
    }

    public void tuneChannelDVBS(String sat, int lnb, int symbolrate, int frequency, String fta_enc, int progIdx) {

        Bundle resultapi;
        resultapi = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(
                fta_enc, "", sat, lnb, frequency, symbolrate), 2);
        if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            Intent intent = new Intent();
            intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
            intent.putExtra("EXTRA_NAME_INT_CMD", 901);
            b_(intent);
            onGetChannelListXml(807, progIdx);
        }
    }

    public void tuneChannelIPTVByServiceId(int serviceId, String serverAddress, int portAddress, int progIdx) {
        tuneChannelIPTV(serviceId, portAddress, serverAddress, progIdx);
    }

    public void tuneChannelIPTV(int serviceId, int portAddress, String serverAddress, int progIdx) {
        if (onDongleUpgradeStatusHelpText == null)
            return;

        String ipAddr = onGetChannelInfoXml.onDongleCommunicationStatusHelpText(serverAddress);
        try {
            if (onGetChannelInfoXml.onDongleCommunicationStatus(ipAddr)) {
                if (onGetBouquetListXml.onGetBouquetListXml) {
                    if (com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[MultiCast] IGMP Format");
                    }
                }
                String[] rtspArg = onGetChannelInfoXml.onGetChannelListXml(ipAddr);
                ipAddr = rtspArg[1];
            }
        }
        catch (Exception e) {
            return;
        }
        TunerMode.fromValue(serviceId);
        Bundle args = new Bundle();
        args.putString("ipAddress", ipAddr);
        args.putInt("ipPort", portAddress);
        args.putInt("", progIdx);
        args.putBoolean("dongleType", isNetworkDongle());



        Bundle resultapi;
        resultapi = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onGetChannelListXml(serviceId,
                ipAddr, portAddress), 2);

        if (resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            Intent intent = new Intent();
            intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
            intent.putExtra("EXTRA_NAME_INT_CMD", 901);
            b_(intent);
            a_("ACTION_MSG_TO_DONGLE_COM_SERVICE",
                    915, args);
        }

    }

    private void onGetChannelListXml(TunerType type, int modeValue, int bandwidth, int symbolRate,
                              int frequency, int progIdx) {
        TunerMode mode = TunerMode.fromValue(modeValue);

        if (onDongleUpgradeStatusHelpText != null) {
            Bundle resultapi;
            resultapi = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(type, mode,
                    bandwidth, symbolRate, frequency), 2);
            if ((resultapi.getBoolean("DCM_RES_BUNDLE_KEY_RESULT"))) {
                Intent intent = new Intent();
                intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
                intent.putExtra("EXTRA_NAME_INT_CMD", 901);
                b_(intent);
                onGetChannelListXml(807, progIdx);
            }

        }

    }

    public void tuneChannelIPTVByProgramIdx(String strUrl, int port, int progIdx) {
        tuneIPTVChannel(strUrl, port, progIdx);
    }

    public void tuneIPTVChannel(String strUrl, int port, int progIdx) {
        Bundle args = new Bundle();
        args.putString("ipAddress", strUrl);
        args.putInt("ipPort", port);
        args.putInt("progIdx", progIdx);
        args.putBoolean("dongleType", isNetworkDongle());


        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);
        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE",
                911, args);

    }
//IPTV LOOP
    public void tuneIPTVChannelLoop(String strUrl, int port, int progIdx) {
        Bundle args = new Bundle();
        args.putString("ipAddress", strUrl);
        args.putInt("ipPort", port);
        args.putInt("progIdx", progIdx);
        args.putBoolean("dongleType", isNetworkDongle());


        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);

        Intent intent3 = new Intent();
        intent3.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent3.putExtra("EXTRA_NAME_INT_CMD", 305);
        b_(intent3);
         

        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE",
                911, args);


        
    }
     //IPTV LOOP END

    public void tuneOTTChannel(String title, boolean adaptive) {
        tuneOTTChannel(title);
    }

    public void tuneOTTChannel(String playUrl) {
        Bundle args = new Bundle();
        args.putString("playUrl", playUrl);

        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);

        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE",	803, args);
    }

    public void playDVRFile(String filePath) {
        Bundle args = new Bundle();
        args.putString("filePath", filePath);

        Intent intent = new Intent();
        intent.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent);

        a_("ACTION_MSG_TO_DONGLE_COM_SERVICE", 	813, args);
    }

    /**
     * Sends the LNB test mode command to the dongle.
     */
    public boolean lnbTestMode(int mode) {
        if (onDongleUpgradeStatusHelpText != null) {
            byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[] {}, new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(command);
            boolean isLcdSmartIptv = onGetBouquetListXml.TorroZaDongleInitListener_2;
            // send command

            Bundle res = onDongleUpgradeStatusHelpText.c_(command, 2);
            if (res.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                res.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                return true;
            }
        }
        return false;
    }

    public boolean removeChannelByProgIdx(int lnbSatIdx, int progIdx) {
        if (onDongleUpgradeStatusHelpText != null) {
            byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[] {}, new byte[]{});
            // send command

            Bundle res = onDongleUpgradeStatusHelpText.c_(command, 2);
            if (res.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {

                return true;
            } else {
                return false;
            }
        }
        return false;

    }


    public boolean confirmRemoveChannel(int lnbSatIdx) {
        if (onDongleUpgradeStatusHelpText != null) {
            byte[] command = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[] {}, new byte[]{});
             
            // send command

            Bundle res = onDongleUpgradeStatusHelpText.c_(command, 2);
            if (res.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {


                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void openCasMainMenu() {
        if (isServicesRunning) {
            Intent intent = new Intent(onUpgradeStatus, CASMainMenuActivity.class);
            intent.setComponent(new ComponentName(onUpgradeStatus, CASMainMenuActivity.class));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            onUpgradeStatus.startActivity(intent);
        } else{
            onDongleGetIntegerData();
        }



    }

    @Deprecated
    public void getAboutDongleInfoXML() {
        onUpgradeStatusHelpText.onGetAboutDongleXml(getAboutDongleInfo());
    }

    public String getMediaPlayerVersion() {
        return  "" + onUpgradeStatus.getString(R.string.build_vlc_revision) + "-release";
    }



    public com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus getSession() {
        return onGetChannelBouquetListXml;
    }

    public void setProductionMode(int nMode) {
        onGetChannelListXml(500, nMode);
    }

    public void setCustomerVariation(int nCv) {
        onGetChannelListXml(805, nCv);
    }


    public void factoryResetAndRebootDongle() {
        Intent intent = new Intent();
        intent.setPackage(onUpgradeStatus.getPackageName());
        intent.setAction("ACTION_MSG_TO_SECURE_CH_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 109);
        LocalBroadcastManager.getInstance(onUpgradeStatus).sendBroadcast(intent);
    }

    public void rebootDongle() {
        Intent intent = new Intent();
        intent.setPackage(onUpgradeStatus.getPackageName());
        intent.setAction("ACTION_MSG_TO_SECURE_CH_SERVICE");
        intent.putExtra("EXTRA_NAME_INT_CMD", 108);
        LocalBroadcastManager.getInstance(onUpgradeStatus).sendBroadcast(intent);
    }

    public boolean isNetworkDongle() {
        return onDongleCommunicationStatusHelpText.TorroZaDongleInitListener_2;
    }

}
