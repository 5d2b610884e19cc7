package com.torroza.tv.dongle.dvb.sdk;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelInfoXml;

import java.util.List;

public class TorrozaDongleInit {

    private onDongleCommunicationStatusHelpText onDongleUpgradeStatusHelpText;

    private boolean isServicesRunning;
    Context onUpgradeStatus;
    volatile com.torroza.tv.dongle.dvb.sdk.TorroZaDongleInitListener onUpgradeStatusHelpText;
    private final TorroZaDongleInitListener onGetChannelEpgXml;
    private boolean getPackageName;
    private final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onGetChannelBouquetListXml;
    private final SharedPreferences onGetChannelExtInfoXml;
    private final SharedPreferences.Editor onGetChannelInfoXml_2;
    private final BroadcastReceiver getInstance;

    final class TorroZaDongleInitListener extends BroadcastReceiver {

        private TorrozaDongleInit owner;

        private TorroZaDongleInitListener() {
            this.owner = TorrozaDongleInit.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    public String getCustomerParameterXml() {
        String customerParameterXml = "<customerParameter></customerParameter>";

        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("getMyAccountXml");
        }

        boolean flag;
        onDongleCommunicationStatusHelpText statusHelper = this.onDongleUpgradeStatusHelpText;
        if (statusHelper != null) {
            byte[] array = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[0], new byte[0]);
            com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(array);
            flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
            Bundle firstBundle = statusHelper.c_(array, 6);
            if (firstBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] byteArray = firstBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                // bytes 2..5 of the response, in this order, hold the id for the next request
                byte[] idBytes = new byte[4];
                idBytes[3] = byteArray[5];
                idBytes[2] = byteArray[4];
                idBytes[1] = byteArray[3];
                idBytes[0] = byteArray[2];

                int customerId = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(idBytes);

                onDongleCommunicationStatusHelpText helpText =
                        this.onDongleUpgradeStatusHelpText;
                byte[] array2 = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(
                        new byte[0], new byte[0]);
                com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(array2);
                flag = onGetBouquetListXml.TorroZaDongleInitListener_2;
                Bundle bundle = helpText.c_(array2, customerId);
                if (bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    String channelInfo = onGetChannelInfoXml.TorroZaDongleInitListener(
                            bundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
                    if (onGetChannelInfoXml.TorroZaDongleInitListener(channelInfo)) {
                        customerParameterXml = channelInfo;
                    } else {
                        customerParameterXml = channelInfo;
                    }
                }
            }
        }
        return customerParameterXml;
    }
    private static boolean onGetBouquetListXml() {
        int MV_ISDBT_DONGLE_ID = com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus().onGetChannelExtInfoXml();
        boolean isNotReqDataSrc = (MV_ISDBT_DONGLE_ID != 750000170) && (MV_ISDBT_DONGLE_ID != 750000176) && (MV_ISDBT_DONGLE_ID != 750000224);
        return isNotReqDataSrc;
    }

    private boolean onDongleCommunicationStatus(Class<?> cls) {
        ActivityManager activityManager = (ActivityManager) this.onUpgradeStatus.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        int i = 0;
        while (true) {
            if (i >= runningServices.size()) {
                return false;
            }

            ActivityManager.RunningServiceInfo runningServiceInfo = runningServices.get(i);

            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
            i++;
        }
    }

    @Deprecated
    public void getChannelListXml() {
        Intent intent0 = new Intent();
        intent0.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent0.putExtra("EXTRA_NAME_INT_CMD", 700);
        b_(intent0);
    }

    @Deprecated
    public void getBouquetListXml() {
        Intent intent1 = new Intent();
        intent1.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent1.putExtra("EXTRA_NAME_INT_CMD", 707);
        b_(intent1);
    }

    public void getSignalStatus() {
        Intent intent2 = new Intent();
        intent2.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent2.putExtra("EXTRA_NAME_INT_CMD", 705);
        b_(intent2);
    }

    public void switchChannelUp() {
        Intent intent0 = new Intent();
        intent0.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent0.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent0);

        Intent intent3 = new Intent();
        intent3.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent3.putExtra("EXTRA_NAME_INT_CMD", 800);
        b_(intent3);
    }

    public void switchChannelDown() {
        Intent intent0 = new Intent();
        intent0.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent0.putExtra("EXTRA_NAME_INT_CMD", 901);
        b_(intent0);

        Intent intent4 = new Intent();
        intent4.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent4.putExtra("EXTRA_NAME_INT_CMD", 801);
        b_(intent4);
    }

    public void destroyPlayer() {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("destroyPlayer");
        }

        Intent intent5 = new Intent();
        intent5.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent5.putExtra("EXTRA_NAME_INT_CMD", 904);
        b_(intent5);
    }

    // Asks the secure channel service for the dongle info.
    static void access$14600(TorrozaDongleInit init) {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("sendSecureChannelAboutBroadCast");
        }
        init.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("SecureChannelAboutBroadCast...");

        Intent intent6 = new Intent();
        intent6.setPackage(init.onUpgradeStatus.getPackageName());
        intent6.setAction("ACTION_MSG_TO_SECURE_CH_SERVICE");
        intent6.putExtra("EXTRA_NAME_INT_CMD", 300);
        intent6.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_SEC_CH_GET_DONGLE_INFO");
        LocalBroadcastManager.getInstance(init.onUpgradeStatus).sendBroadcast(intent6);
    }

    // Returns true only on the first call ever and stores that it has run.
    static boolean access$14700(TorrozaDongleInit init) {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("isFirstRun");
        }
        if (init.onGetChannelExtInfoXml.getBoolean("FirstRun", true)) {
            init.onGetChannelInfoXml_2.putBoolean("FirstRun", false).commit();
            return true;
        }
        return false;
    }

    // Starts the dongle firmware update through the update service.
    static void access$14800(TorrozaDongleInit init) {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("startUpdateDongle");
        }
        init.onUpgradeStatusHelpText.onDongleUpgradeStatusHelpText("MSG_UPGRADE_DONGLE_FW_START");

        Intent intent7 = new Intent();
        intent7.setPackage(init.onUpgradeStatus.getPackageName());
        intent7.setAction("ACTION_MSG_TO_UPDATE_DONGLE_SERVICE");
        intent7.putExtra("EXTRA_NAME_INT_CMD", 400);
        intent7.putExtra("EXTRA_NAME_STRING_CB_ACTION", "CB_UPDATE_DONGLE_START");
        LocalBroadcastManager.getInstance(init.onUpgradeStatus).sendBroadcast(intent7);
    }

    // Runs the checks after the dongle info arrived and reports the communication result.
    static void access$14900(TorrozaDongleInit init) {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("processPostDongleInfo");
        }
        if (!onGetBouquetListXml()) {
            init.onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED");
            init.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_SAMPLE_EXPIRED");
            return;
        }

        com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus()
                .onGetChannelInfoXml();
        if (com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus()
                .getInstance().equals("")) {
            init.onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_FAILED");
            init.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_SDK_NOT_MATCH");
            return;
        }

        if (onGetBouquetListXml.onGetChannelEpgXml()) {
            if (onGetBouquetListXml.onDongleCommunicationStatusHelpText()) {
                init.onGetChannelExtInfoXml();
                return;
            }
            init.isServicesRunning = true;
            init.onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_SUCCESS");
            return;
        }

        init.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_CHECKING_SECURITY");
        if (onGetBouquetListXml.onDongleCommunicationStatus(init.onUpgradeStatus)) {
            init.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_ADB_DEBUG");
            return;
        }

        // Wait up to 20 seconds for the check to finish.
        boolean finished = false;
        for (int attempt = 0; attempt < 20; attempt++) {
            finished = onGetBouquetListXml.onDongleCommunicationStatusHelpText(init.onUpgradeStatus)
                    || !init.getPackageName;
            if (finished) {
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!finished) {
            init.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_HDCP_VERSION");
            return;
        }

        if (init.getPackageName) {
            init.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_SUCCESS_HDCP");
        } else {
            init.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_NO_HDMI_CONNECTED");
        }
        onGetBouquetListXml.onGetChannelInfoXml();
        if (onGetBouquetListXml.onGetBouquetListXml()) {
            init.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_ANDROID_ROOT");
            return;
        }
        if (onGetBouquetListXml.onGetChannelBouquetListXml()) {
            init.onUpgradeStatusHelpText.onDongleCommunicationStatusHelpText("MSG_COMMUNICATION_FAILED_ANDROID_EMULATOR");
            return;
        }
        if (onGetBouquetListXml.onDongleCommunicationStatusHelpText()) {
            init.onGetChannelExtInfoXml();
            return;
        }
        init.isServicesRunning = true;
        init.onUpgradeStatusHelpText.onDongleCommunicationStatus("MSG_COMMUNICATION_SUCCESS");
    }

    static void access$15000(TorrozaDongleInit init) {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("reInitTsAnalazer");
        }

        Intent intent8 = new Intent();
        intent8.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent8.putExtra("EXTRA_NAME_INT_CMD", 914);
        init.b_(intent8);
    }

    public void getProductionReport() {
        Intent intent4 = new Intent();
        intent4.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent4.putExtra("EXTRA_NAME_INT_CMD", 502);
        b_(intent4);
    }

    public void getCustomerVariation() {
        Intent intent9 = new Intent();
        intent9.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent9.putExtra("EXTRA_NAME_INT_CMD", 806);
        b_(intent9);
    }

    public void removeChannelList() {
        Intent intentA = new Intent();
        intentA.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intentA.putExtra("EXTRA_NAME_INT_CMD", 709);
        b_(intentA);
    }

    public void performIPTVTest() {
        Intent intent14 = new Intent();
        intent14.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent14.putExtra("EXTRA_NAME_INT_CMD", 305);
        b_(intent14);
    }

    public void performLOOPTest() {
        Intent intent13 = new Intent();
        intent13.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        intent13.putExtra("EXTRA_NAME_INT_CMD", 306);
        b_(intent13);
    }


    /* bEnable
    *   true: recording on
    *   false: recording off
    */
    public void enableRecording(boolean bEnable) {
        if (bEnable) {
            Intent intentF1 = new Intent();
            intentF1.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
            intentF1.putExtra("EXTRA_NAME_INT_CMD", 810);
            b_(intentF1);
        } else {
            Intent intentF2 = new Intent();
            intentF2.setAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
            intentF2.putExtra("EXTRA_NAME_INT_CMD", 811);
            b_(intentF2);
        }
    }

    static boolean access$15100() {
        com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus()
                .onGetChannelInfoXml();
        return !com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus()
                .getInstance().equals("");
    }

    public String getSdkVersion() {
        return "4.20241227-rev-44c927f-release_sample";
    }
}
