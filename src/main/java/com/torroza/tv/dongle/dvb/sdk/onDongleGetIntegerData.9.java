package com.torroza.tv.dongle.dvb.sdk;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MulticastSocket;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class onDongleGetIntegerData extends Service {
    com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText switchChannelDown;
    final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onUpgradeStatus = com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus();
    boolean onGetChannelBouquetListXml = false;
    private final boolean startUpdateDongleFromFile = com.torroza.tv.dongle.TorroZaDongleInitListener.onGetBouquetListXml;
    private final boolean destroy = com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelBouquetListXml;
    boolean tuneChannelIPTVByServiceId;
    private ConcurrentLinkedQueue<byte[]> getChannelExtendedInfoXmlString;
    private com.torroza.tv.dongle.dvb.sdk.ui.player.e.TorroZaDongleInitListener tuneChannelATSCJ83;
    static MulticastSocket onGetSignalStatus;
    OutputStream tuneChannelIPTV;

    byte[] TorroZaDongleInitListener_2;
    byte[] onGetChannelListXml_2;
    static File onDongleCommunicationStatusHelpText_3;
    static boolean onDongleGetIntegerData_3;

    public final class onDongleGetIntegerData_2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    final class onDongleCommunicationStatus extends Thread {
        private int streamMode;

        onDongleCommunicationStatus() {
            streamMode = onUpgradeStatus.ReConnectToNetworkDongle();
        }

        @Override
        public final void run() {
            while (!getSdkVersion) try {
                onGetChannelListXml_2 = getChannelExtendedInfoXmlString.poll();
                if (onGetChannelListXml_2 != null) {
                    if (streamMode == 1) {
                        TorroZaDongleInitListener_2 = onGetChannelListXml_2;
                    } else {
                        TorroZaDongleInitListener_2 = tuneChannelATSCJ83.TorroZaDongleInitListener(onGetChannelListXml_2);
                    }

                    if (TorroZaDongleInitListener_2.length > 0) {
                        if ( onDongleGetIntegerData_3 ) {
                            if (onGetChannelListXml(onDongleCommunicationStatus())) {
                                if (startUpdateDongleFromFile) {
                                    if (destroy) onDongleGetIntegerData(TorroZaDongleInitListener_2);
                                    else onDongleGetIntegerData(onGetChannelListXml_2);
                                } else {
                                    if (destroy) onDongleCommunicationStatus(TorroZaDongleInitListener_2, onDongleCommunicationStatusHelpText_3);
                                    else onDongleCommunicationStatus(onGetChannelListXml_2, onDongleCommunicationStatusHelpText_3);
                                }
                            } else { // Not enough storage for recording
                                onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW",
                                        908, 0, 0,
                                        "USB storage is full! Recording is stopping.");
                                TorroZaDongleInitListener(false);
                            }
                        }
                        tuneChannelIPTV.write(TorroZaDongleInitListener_2);
                        tuneChannelIPTV.flush();
                    }
                }
            } catch (IOException e) {
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("IOException !!! write failed: EPIPE (Broken pipe) ??");
                if (onGetChannelEpgXml > 10) {
                    onDongleGetIntegerData.access$24700(onDongleGetIntegerData.this);
                    onGetSignalStatus();
                }
                onGetChannelEpgXml++;
            } catch (NullPointerException e) {
                if (onGetChannelListXml_2 != null) {
                    if (TorroZaDongleInitListener_2.length == 0 && onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("NullPointerException !!! decryptedBulkByteArray.length is ZERO");
                } else {
                    if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("EXCEPTION !!! videoBulkFromQueue is NULL");
                }
                e.printStackTrace();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } try {
                getChannelExtendedInfoXmlString.clear();
                tuneChannelIPTV.flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private int onGetChannelEpgXml = 0;

    public final class onDongleCommunicationStatusHelpText implements Runnable {
        @Override
        public final void run() {
            String msg = "===== GetStreamRunnable = " + getSdkVersion;
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(msg);
            playDVRFile = true;
            onDongleGetIntegerData.access$16100(onDongleGetIntegerData.this);
            factoryResetAndRebootDongle = false;
            tuneChannelATSCJ83 = new com.torroza.tv.dongle.dvb.sdk.ui.player.e.TorroZaDongleInitListener();
            getChannelExtendedInfoXmlString = new ConcurrentLinkedQueue<>();
            while (!getSdkVersion) {
                Bundle result;
                byte[] ctrlPoint;
                if (getBouquetListXml == 1) {
                    getSession = false;
                    if (!requestNetworkDongleDisconnect.isEmpty()) {
                        byte[] writeData = requestNetworkDongleDisconnect.poll();
                        ctrlPoint = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{}, new byte[]{});
                        com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(ctrlPoint);
                        if (onGetChannelBouquetListXml) ctrlPoint = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{}, new byte[]{});
                        result = switchChannelDown.i_(ctrlPoint, writeData);
                        if (!result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT"))
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Sending IPTV stream failed !");
                    }
                }
                if (getBouquetListXml == 2) continue;
                if (tuneChannelIPTVByServiceId) {
                    if (playDVRFile) {
                        ctrlPoint = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{}, new byte[]{});
                        if (onGetChannelBouquetListXml) ctrlPoint = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{}, new byte[]{});
                        result = switchChannelDown.c_(ctrlPoint, 48128);
                        if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                            factoryResetAndRebootDongle = false;
                            // Skip the first bulk
                            if (setCustomerVariation) {
                                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml)
                                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("===== Skipping 1st bulk");
                                onDongleGetIntegerData.access$16100(onDongleGetIntegerData.this);
                            } else {
                                getChannelExtendedInfoXmlString.add(result.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
                                onDongleCommunicationStatus(result.getByteArray("DCM_RES_BUNDLE_KEY_EXTRACSW"));
                                openCasMainMenu = true;
                            }
                        }
                        else factoryResetAndRebootDongle = true;
                    } else { // Purge older stream not yet consumed
                        getChannelExtendedInfoXmlString.clear();
                        factoryResetAndRebootDongle = false;
                    }
                }
            }
        }
    }

    boolean getSdkVersion;
    private final com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml initUsbDongleCommunication = new com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml();
    boolean getSession;
    private boolean playDVRFile;
    private boolean setCustomerVariation;
    private boolean factoryResetAndRebootDongle;
    boolean openCasMainMenu;
    private final AtomicInteger ReConnectToNetworkDongle = new AtomicInteger(0);
    ConcurrentLinkedQueue<byte[]> requestNetworkDongleDisconnect;
    int getBouquetListXml = 0;
}
