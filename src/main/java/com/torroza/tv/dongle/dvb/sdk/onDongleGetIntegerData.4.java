package com.torroza.tv.dongle.dvb.sdk;

import android.app.Service;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class onDongleGetIntegerData extends Service {
    /**
     * Static, so every instance and the static close method share one socket.
     */
    static MulticastSocket onGetSignalStatus;
    boolean onGetChannelBouquetListXml = false;
    private final byte[] onDongleUpgradeStatusHelpText = new byte[4];
    private InetAddress isRecording;
    final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onUpgradeStatus = com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus();

    // Appends the given bytes to the end of the file.
    static void onDongleCommunicationStatus(byte[] upgradeDataBuffer, File destination) {
        try {
            // Passing true opens in append mode, so repeated calls add to the file.
            FileOutputStream fileOutputStream = new FileOutputStream(destination, true);
            fileOutputStream.write(upgradeDataBuffer);
            fileOutputStream.close();
        } catch (Exception e) {
            // Failures are not rethrown, so the caller gets no signal; the message is logged only
            // when both logging flags are set.
            String errorString = "Exception: " + e;
            if (onGetBouquetListXml.onGetBouquetListXml) {
                if (com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                   com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(errorString);
                }
            }

        }
    }

    // Leaves the multicast group and closes the socket.
    private void onUpgradeStatus() {


        // Cleared before the guard, so it resets even when the socket is null or already closed.
        onGetChannelBouquetListXml = false;
        if (null != onGetSignalStatus && !onGetSignalStatus.isClosed()) {

            if (onGetBouquetListXml.onGetBouquetListXml) {
                if (com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                   com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[MultiCast] Disconnecting");
                }
            }
            try {
                onGetSignalStatus.leaveGroup(isRecording);
                if (onGetBouquetListXml.onGetBouquetListXml) {
                    if (com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                       com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[MultiCast] Left Multicast group");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                String errorString = "[MultiCast] Disconnected from server with error : " + ex.getMessage();
                if (onGetBouquetListXml.onGetBouquetListXml) {
                    if (com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                       com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(errorString);
                    }
                }
            }
            // Outside the try, so the socket is closed even when leaving the group fails.
            onGetSignalStatus.close();
        }
    }


    /**
     * Closes the shared socket without leaving the group; closing an already closed socket has no
     * effect, but the message is still logged.
     */
    private static void onDongleUpgradeStatusHelpText() {
        if (null != onGetSignalStatus) {
            onGetSignalStatus.close();
            if (onGetBouquetListXml.onGetBouquetListXml) {
                if (com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                   com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[MultiCast] Socket closed.");
                }
            }
        }
    }
}
