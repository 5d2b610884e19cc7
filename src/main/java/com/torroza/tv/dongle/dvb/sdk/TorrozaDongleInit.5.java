package com.torroza.tv.dongle.dvb.sdk;

import android.os.Bundle;
import com.torroza.tv.dongle.dvb.sdk.security.SecureNativeModule;
import com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelInfoXml;

import java.util.Arrays;

public class TorrozaDongleInit {
    private onDongleCommunicationStatusHelpText onDongleUpgradeStatusHelpText;
    private final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onGetChannelBouquetListXml;

    public boolean isNetworkDongleConnected() {
        return onDongleUpgradeStatusHelpText.onDongleGetIntegerData();
    }

    /**
     * Sends a number of speed test packets to the dongle and measures the throughput.
     *
     * @param count number of test packets to send
     * @return measured speed in Mbit/s
     */
    public long getSpeedTestMbps(int count) {
        new com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml();
        byte[] packet;

        packet = com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml.onDongleCommunicationStatusHelpText();

        if (onGetChannelBouquetListXml.destroy() == 1) {
            packet = com.torroza.tv.dongle.dvb.sdk.messages.onGetChannelListXml.onGetChannelListXml();
        }

        boolean result = onDongleUpgradeStatusHelpText.c_(packet, 0).getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
        if (!result) {
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Sending SPEED setStreamLength failed!");
            }
            return 0;
        }
        byte[] testPacket = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{}, new byte[]{});
        com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(testPacket);

        boolean display = onGetBouquetListXml.TorroZaDongleInitListener_2;

        int _count = 0;
        long totalTime = 0;

        for (int i = 0; i < count; i++) {
            long startTime = System.currentTimeMillis();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Bundle bundle = onDongleUpgradeStatusHelpText.c_(testPacket, 48130);
            result = bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
            if (!result) {
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Sending Speed Test package failed !");
                }
                continue;
            }

            long elapsed = System.currentTimeMillis() - startTime;

            _count++;
            totalTime += elapsed;
        }
        String message = "measured count : " + _count + "/" + count;
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
        }

        long speedTestMbps = 0;
        if (totalTime > 0) {
            // 48128-byte packets: KB/s -> Kbit/s -> Mbit/s, scaled by the ratio of successful packets
            speedTestMbps = (((48128L * _count * 1000 / 1024 / totalTime) << 3) / 1024 * _count / count);
        }
        message = "measured speed : " + speedTestMbps + "";
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
        }
        return speedTestMbps;
    }


    public String getAboutNetworkDongleInfo() {

        Bundle bundle = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData.onDongleCommunicationStatus(), 32);
        boolean result = bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
        if (result) {
            byte[] packet = bundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");

            int appVersion = packet[2] & 0xff;
            onGetChannelBouquetListXml.onDongleGetIntegerData(appVersion);

            switch (packet[2]) {
                case -70:
                    onGetChannelBouquetListXml.onDongleGetIntegerData("TYPE_DVB_C_ANNEX_B");
                    break;
                case -38:
                    onGetChannelBouquetListXml.onDongleGetIntegerData("TYPE_DVB_ATSC_J83");
                    break;
                case 58:
                    onGetChannelBouquetListXml.onDongleGetIntegerData("TYPE_DVB_C_ANNEX_AC");
                    break;
                case 26:
                    onGetChannelBouquetListXml.onDongleGetIntegerData("");
                    break;
                case 42:
                    onGetChannelBouquetListXml.onDongleGetIntegerData("");
                    break;
                case 74:
                    onGetChannelBouquetListXml.onDongleGetIntegerData("");
                    break;
                case 90:
                    onGetChannelBouquetListXml.onDongleGetIntegerData("");
                    break;
            }

            int customId = packet[3] & 0xff;
            onGetChannelBouquetListXml.TorroZaDongleInitListener(customId);
            String message = "CustomerId - " + customId;
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
            }

            int boardId = packet[4] & 0xff;
            onGetChannelBouquetListXml.onGetChannelListXml(boardId);
            message = "BoardId - " + boardId;
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
            }

            onGetChannelBouquetListXml.onDongleCommunicationStatusHelpText(Arrays.copyOfRange(packet, 5, 9));

            byte[] array = {packet[9], packet[10], 0x00, 0x00};
            int boardInfo = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(array);
            onGetChannelBouquetListXml.onDongleCommunicationStatus(boardInfo);

            int partitionMode = packet[11] & 0xff;
            onGetChannelBouquetListXml.onGetChannelInfoXml(partitionMode);
            message = "" + partitionMode;
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
            }

            int updateType = (packet[12] & 0xff);
            onGetChannelBouquetListXml.onGetChannelEpgXml(updateType);

            long buildDate = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleCommunicationStatus(Arrays.copyOfRange(packet, 13, 21));
            onGetChannelBouquetListXml.onGetChannelListXml(buildDate);

            message = "" + buildDate;
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
            }

            int customerVariation = packet[21] & 0xff;
            onGetChannelBouquetListXml.onDongleCommunicationStatusHelpText(customerVariation);
            message = "Customer Variation - " + customerVariation;
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
            }

            onGetChannelBouquetListXml.onGetChannelBouquetListXml((int) com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleCommunicationStatus(Arrays.copyOfRange(packet, 22, 24)));

            // Time zone: sign bit plus offset in half hours
            byte ts = packet[29];
            int tZone = (((ts & 0x80) == 0x80) ? (-1 * (ts & 0x7F)) : (ts & 0x7F));
            tZone *= 30;
            // Build date as MJD days plus hours/minutes/seconds; 40587 is the MJD of 1970-01-01
            long utcDays = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleCommunicationStatus(Arrays.copyOfRange(packet, 24, 26));
            long utcTime = (((packet[26] * 60 * 60) + (packet[27] * 60) + packet[28]) - (tZone * 60)) * 1000;


            onGetChannelBouquetListXml.onDongleCommunicationStatusHelpText((utcDays - 40587) * (1000L * 60 * 60 * 24) + utcTime);
            onGetChannelBouquetListXml.onDongleUpgradeStatus(tZone);

            message = "Build Time  - " + onGetChannelBouquetListXml.onGetSignalStatus().toString() + "" + utcDays
                    + ", time - " + utcTime;
            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
            }

            int onDemandChannelSpec = (packet[30] & 0x0f);
            onGetChannelBouquetListXml.onGetBouquetListXml(onDemandChannelSpec);
            if ((packet[30] & 0x80) != 0) {
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Dongle FW CCK Version.");
                }
                onGetChannelBouquetListXml.onDongleCommunicationStatusHelpText("");
            } else if ((packet[30] & 0x40) != 0) {
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Dongle FW FIXED Version.");
                }
                onGetChannelBouquetListXml.onDongleCommunicationStatusHelpText("");
            } else {
                if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                    com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("Dongle FW Neutral Version.");
                }
                onGetChannelBouquetListXml.onDongleCommunicationStatusHelpText("");
            }

            SecureNativeModule.setSystemId(((packet[3] & 0xFFL) << 24 | (packet[4] & 0xFFL) << 16
                    | (packet[11] & 0xFFL) << 8 | (packet[21] & 0xFFL)) & 0xffffffffL);

            bundle = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData.onGetChannelListXml(), 51);
            result = bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
            if (result) {
                packet = bundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                if (packet[2] == 1) {                          //! Model ver 1
                    onGetChannelBouquetListXml.TorroZaDongleInitListener(Arrays.copyOfRange(packet, 3, 35));
                    message = "Model Name - " + onGetChannelBouquetListXml.TorroZaDongleInitListener();

                    if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                    }

                    int chipID = (int) com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleCommunicationStatus(Arrays.copyOfRange(packet, 35, 39));

                    onGetChannelBouquetListXml.onGetChannelExtInfoXml(chipID);
                    message = "Chip ID    - " + chipID;

                    if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                    }

                    String mFWVerptr = new String(Arrays.copyOfRange(packet, 39, 51));
                    onGetChannelBouquetListXml.onDongleCommunicationStatus(mFWVerptr.trim());
                    message = "" + mFWVerptr.trim();

                    if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                    }
                }
                if ((onGetChannelBouquetListXml.onSwitchChannel()) >= 0x37C7) {
                    bundle = onDongleUpgradeStatusHelpText.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData.onDongleGetIntegerData(), 480);
                    result = bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
                    if (result) {
                        packet = bundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                        try {
                            String macid = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(Arrays.copyOfRange(packet, 2, 8));
                            onGetChannelBouquetListXml.TorroZaDongleInitListener(macid);
                            message = "Mac Address - " + macid;
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                            }
                            String ip = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(Arrays.copyOfRange(packet, 8, 12)));
                            onGetChannelBouquetListXml.onGetChannelListXml(ip);
                            message = "IP Address - " + ip;
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                            }
                            String sip = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(Arrays.copyOfRange(packet, 12, 16)));
                            onGetChannelBouquetListXml.onGetBouquetListXml(sip);
                            message = "Connected Client Address - " + sip;
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                            }
                            int status = packet[16] & 0x0f;
                            onGetChannelBouquetListXml.onSwitchChannel(status);
                            message = "Connection Status - " + status;
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                            }

                            int defaultChInfo = packet[17] & 0x0f;
                            onGetChannelBouquetListXml.onGetAboutDongleXml(defaultChInfo);
                            message = "Show Default Channel List - " + defaultChInfo;
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                            }

                            int dType = packet[18] & 0x0f;
                            onGetChannelBouquetListXml.onDongleCommunicationStatus(onGetChannelInfoXml.onDongleCommunicationStatus(dType));
                            message = "Is Network Dongle - " + dType;
                            if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return getAboutDongleInfo();
    }


}
