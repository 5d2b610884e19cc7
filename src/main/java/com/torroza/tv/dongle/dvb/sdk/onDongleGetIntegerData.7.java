package com.torroza.tv.dongle.dvb.sdk;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import java.util.Arrays;

public class onDongleGetIntegerData extends Service {
    final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onUpgradeStatus = com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus();
    boolean onGetChannelBouquetListXml = false;
    private final boolean destroy = com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelBouquetListXml;
    private boolean playDVRFile;
    boolean openCasMainMenu;
    boolean getSdkVersion ;
    private final Handler enableRecording;
    byte[] TorroZaDongleInitListener_2;
    com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText switchChannelDown;

    // Loopback test: writes a block of empty TS packets to the dongle, reads it back and logs the throughput.
    static void access$28200(onDongleGetIntegerData data) {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("testLOOPStream");
        }
        new com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml();
        // 256 packets of 188 bytes, each starting with the 0x47 sync byte
        byte[] pattern = new byte[48128];
        Arrays.fill(pattern, (byte) 0);
        for (int packet = 0; packet < 256; packet++) {
            pattern[packet * 188] = 71;
        }
        byte[] defaultLengthCommand = com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml.onDongleCommunicationStatusHelpText();
        byte[] lengthCommand = data.onUpgradeStatus.destroy() == 1
                ? com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml.onGetChannelListXml() : defaultLengthCommand;
        if (!data.switchChannelDown.c_(lengthCommand, 0).getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            if (onGetBouquetListXml.onGetBouquetListXml
                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Sending LOOP setStreamLength failed!");
            }
            return;
        }
        byte[] writeHeader = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{},
                new byte[]{});
        com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(writeHeader);
        boolean writeFlag = onGetBouquetListXml.TorroZaDongleInitListener_2;
        long totalWriteMillis = 0L;
        int round = 0;
        int matchCount = 0;
        long totalReadMillis = 0L;
        while (round < 20) {
            long writeStart = System.currentTimeMillis();
            String lengthMessage = new StringBuilder("===== Sending LOOP stream length : ").append(48128).toString();
            if (onGetBouquetListXml.onGetBouquetListXml
                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(lengthMessage);
            }
            String headerMessage = String.format("====== Sending LOOP stream  = %s",
                    com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(writeHeader));
            if (onGetBouquetListXml.onGetBouquetListXml
                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(headerMessage);
            }
            if (!data.switchChannelDown.i_(writeHeader, pattern).getBoolean("DCM_RES_BUNDLE_KEY_RESULT")
                    && onGetBouquetListXml.onGetBouquetListXml
                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Sending IPTV stream failed 2!");
            }
            long writeEnd = System.currentTimeMillis();
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long readStart = System.currentTimeMillis();
            com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText communication = data.switchChannelDown;
            byte[] readHeader = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{},
                    new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(readHeader);
            boolean readFlag = onGetBouquetListXml.TorroZaDongleInitListener_2;
            Bundle readResult = communication.c_(readHeader, 48128);
            if (!readResult.getBoolean("DCM_RES_BUNDLE_KEY_RESULT") && onGetBouquetListXml.onGetBouquetListXml
                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Getting IPTV stream failed !");
            }
            long readEnd = System.currentTimeMillis();
            byte[] received = readResult.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
            if (!Arrays.equals(pattern, Arrays.copyOfRange(received, 0, 48128))) {
                String diffMessage = new StringBuilder("Data Different! (").append(48128).append(",")
                        .append(Arrays.copyOfRange(received, 0, 48128).length).append(")").toString();
                if (onGetBouquetListXml.onGetBouquetListXml
                        && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(diffMessage);
                }
                String sentDump = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(pattern, 8);
                if (onGetBouquetListXml.onGetBouquetListXml
                        && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(sentDump);
                }
                String receivedDump = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(received, 8);
                if (onGetBouquetListXml.onGetBouquetListXml
                        && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(receivedDump);
                }
            } else {
                matchCount++;
                totalWriteMillis += writeEnd - writeStart;
                totalReadMillis += readEnd - readStart;
            }
            StringBuilder builder = new StringBuilder();
            round++;
            String progressMessage = builder.append(round).append("  ")
                    .append(((double) writeEnd - writeStart) / 1000.0).append("")
                    .append(((double) readEnd - readStart) / 1000.0).append(" S, out : ")
                    .append(47000L / (writeEnd - writeStart)).append("")
                    .append(47000L / (readEnd - readStart)).append("").toString();
            if (onGetBouquetListXml.onGetBouquetListXml
                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(progressMessage);
            }
        }
        try {
            StringBuilder builder = new StringBuilder("Total - out : ");
            long totalBytesMillis = matchCount * 48128L * 1000L;
            String totalMessage = builder.append(totalBytesMillis / 1024L / totalWriteMillis).append("").append(totalBytesMillis / 1024L / totalReadMillis).append("")
                    .toString();
            if (onGetBouquetListXml.onGetBouquetListXml
                    && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(totalMessage);
            }
            return;
        } catch (ArithmeticException e) {
            e.printStackTrace();
            return;
        }
    }

    static void access$28300(onDongleGetIntegerData data) {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("stopWriteToDongle");
        }
        data.openCasMainMenu = false;
        data.playDVRFile = false;
        data.getSdkVersion = true;
    }

    static void access$28400(onDongleGetIntegerData data, Bundle bundle) {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("sendMessageDelayed 0");
        }
        Message message = data.enableRecording.obtainMessage();
        message.arg1 = 501;
        message.setData(bundle);
        data.enableRecording.sendMessageDelayed(message, 0L);
    }

    static void access$28500(onDongleGetIntegerData data) {
        if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("testIPTVStream");
        }
        data.onGetChannelBouquetListXml = true;
    }

}
