package com.torroza.tv.dongle.dvb.sdk;

import android.os.Bundle;

import com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelInfoXml;

import java.util.Arrays;

/*DVB SDK - ОСНОВНЫЕ API - НАЧАЛО*/
public class TorrozaDongleInit {
    private onDongleCommunicationStatusHelpText onDongleUpgradeStatusHelpText;
    private final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText onGetSignalStatus = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText();
    private final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onGetChannelBouquetListXml;

    /*String getCustomerVariationXmlString(void): Запрос на получение информации о вариации дистрибутивных и сетевых настроек USB-донгла*/
    public String getCustomerVariationXmlString() {
        StringBuilder sb_customerVariationXml = new StringBuilder();
        sb_customerVariationXml.append("<variation>\n");
        sb_customerVariationXml.append("<customer transModeId=\"0\"\n");
        sb_customerVariationXml.append("<customer networkId=\"0\" />\n");
        sb_customerVariationXml.append("</variation>");

        final int requestType = 7;
        onDongleCommunicationStatusHelpText communicator = this.onDongleUpgradeStatusHelpText;
        if (communicator != null) {
            byte[] extInfoHeader = com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onGetChannelExtInfoXml();
            Bundle responseBundle = communicator.c_(extInfoHeader, requestType);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");

                int device_network_id = receivedBuffer[2] & 0xff;

                byte[] customerIdLong = {receivedBuffer[3], receivedBuffer[4], receivedBuffer[5], receivedBuffer[6]};
                String device_trans_mode = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleGetIntegerData(customerIdLong);

                sb_customerVariationXml = new StringBuilder();
                sb_customerVariationXml.append("<variation>\n");
                sb_customerVariationXml.append("<customer transModeId=\"" + device_trans_mode + "\" ");
                sb_customerVariationXml.append("networkId=\"" + device_network_id + "");
                sb_customerVariationXml.append("</variation>");
            }
        }

        return sb_customerVariationXml.toString();
    }

    /*int getIPTVChListVersionInt(void): Запрос на получение информации о версии списка каналов (IP TV Channel List version)*/
    public int getIPTVChListVersionInt() {
        onDongleCommunicationStatusHelpText communicator = this.onDongleUpgradeStatusHelpText;
        if (communicator != null) {
            byte[] channelCountHeader = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{}, new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(channelCountHeader);
            boolean bouquetFlag = onGetBouquetListXml.TorroZaDongleInitListener_2;

            final int requestType = 3;
            Bundle responseBundle = communicator.c_(channelCountHeader, requestType);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                return responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA")[2];
            }
        }
        return 0;
    }

    /*String getIPTVChListVersionXmlString(void): Запрос на получение информации о версии списка каналов (IP TV Channel List version) в виде строки Xml*/
    public String getIPTVChListVersionXmlString() {
        StringBuilder sb_channelListXml = new StringBuilder();
        sb_channelListXml.append("<iptv>\n");

        int version = 0;
        version = getIPTVChListVersionInt();
        sb_channelListXml.append("<chList version=\"" + version + "");

        return sb_channelListXml.toString();
    }

    /*String getChannelInfoXmlString(int serviceId): Запрос на получение информации о конкретном канале (с идентификатором serviceId) в виде строки Xml*/
    public String getChannelInfoXmlString(final int serviceId) {
        StringBuilder sb_responseStringXml = new StringBuilder();

        if (onDongleUpgradeStatusHelpText != null) {
            int requestLengthHeader = 4;
            final int DVBType = onGetChannelBouquetListXml.onGetScanResultXml();
            if (DVBType == 2) requestLengthHeader = 6;
            byte[] txPacket = onGetSignalStatus.onGetChannelInfoXml(serviceId);

            Bundle responseBundle = onDongleUpgradeStatusHelpText.c_(txPacket, requestLengthHeader);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                byte[] channelCountLong = new byte[4];
                if (onGetChannelBouquetListXml.onGetScanResultXml() == 2)
                {
                    channelCountLong[3] = receivedBuffer[5];
                    channelCountLong[2] = receivedBuffer[4];
                    channelCountLong[1] = receivedBuffer[3];
                    channelCountLong[0] = receivedBuffer[2];
                }
                else
                {
                    channelCountLong[3] = receivedBuffer[3];
                    channelCountLong[2] = receivedBuffer[2];
                    channelCountLong[1] = 0;
                    channelCountLong[0] = 0;
                }
                final int channelCount = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(channelCountLong);
                if (channelCount >= 30) {
                    final byte[] txChInfoPacket = com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleGetIntegerData(channelCount, serviceId);
                    Bundle chInfoResponseBundle = onDongleUpgradeStatusHelpText.c_(txChInfoPacket, channelCount);
                    if (chInfoResponseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        byte[] chInfoResponseBuffer = chInfoResponseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                        String channelInfoXml = onGetChannelInfoXml.TorroZaDongleInitListener(chInfoResponseBuffer);
                        if (onGetChannelInfoXml.TorroZaDongleInitListener(channelInfoXml)) return channelInfoXml;
                        return channelInfoXml;
                    }
                }
            }
        }
        sb_responseStringXml.append("<ch_Info></ch_Info>");

        return sb_responseStringXml.toString();
    }

    /*String getChannelExtendedInfoXmlString(int ch_index, int type): Запрос на получение расширенной информации о конкретном канале в виде строки Xml*/
    public String getChannelExtendedInfoXmlString(final int ch_index, final int type) {
        onDongleCommunicationStatusHelpText communicator = this.onDongleUpgradeStatusHelpText;
        if (communicator != null) {
            final byte[] txPacket = com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatusHelpText(ch_index, type);
            final int requestType = 6;
            Bundle responseBundle = communicator.c_(txPacket, requestType);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                byte[] channelCountLong = {receivedBuffer[2], receivedBuffer[3], receivedBuffer[4], receivedBuffer[5]};
                final int channelCount = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(channelCountLong);
                if (channelCount >= 30) {
                    final byte[] txInfoPacket = com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(channelCount, ch_index, type);

                    Bundle infoResponseBundle = this.onDongleUpgradeStatusHelpText.c_(txInfoPacket, channelCount);
                    if (infoResponseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        byte[] infoBuffer = infoResponseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                        String channelExtendedInfoXml = onGetChannelInfoXml.TorroZaDongleInitListener(infoBuffer);
                        if (onGetChannelInfoXml.TorroZaDongleInitListener(channelExtendedInfoXml)) return channelExtendedInfoXml;
                        return channelExtendedInfoXml;
                    }
                }
            }
        }
        return "";
    }
    /*String getChannelEpgXmlString(int ch_index): Запрос на получение EPG-информации данного канала в виде строки Xml*/
    public String getChannelEpgXmlString(final int ch_index) {
        if (onDongleUpgradeStatusHelpText != null) {
            int requestLengthHeader = 4;
            final int DVBType = onGetChannelBouquetListXml.onGetScanResultXml();
            if (DVBType == 2) requestLengthHeader = 6;
            byte[] txPacket = onGetSignalStatus.onGetChannelListXml(ch_index);
            Bundle responseBundle = onDongleUpgradeStatusHelpText.c_(txPacket, requestLengthHeader);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                byte[] channelCountLong = new byte[4];
                if (onGetChannelBouquetListXml.onGetScanResultXml() == 2)
                {
                    channelCountLong[3] = receivedBuffer[5];
                    channelCountLong[2] = receivedBuffer[4];
                    channelCountLong[1] = receivedBuffer[3];
                    channelCountLong[0] = receivedBuffer[2];
                }
                else
                {
                    channelCountLong[3] = receivedBuffer[3];
                    channelCountLong[2] = receivedBuffer[2];
                    channelCountLong[1] = 0;
                    channelCountLong[0] = 0;
                }
                final int channelCount = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(channelCountLong);
                if (channelCount >= 30) {
                    final byte[] txInfoPacket = com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onDongleCommunicationStatus(channelCount, ch_index);

                    Bundle infoResponseBundle = onDongleUpgradeStatusHelpText.c_(txInfoPacket, channelCount);
                    if (infoResponseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                        byte[] infoBuffer = infoResponseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                        String channelInfoXml = onGetChannelInfoXml.TorroZaDongleInitListener(infoBuffer);
                        if (onGetChannelInfoXml.TorroZaDongleInitListener(channelInfoXml)) return channelInfoXml;
                        return channelInfoXml;
                    }
                }
            }
        }
        return "";
    }

    /*String getNetworkDongleConnectInfo(void): Запрос на получение информации о подключении устройства Torroza-USB-DVB-Dongle*/
    public String getNetworkDongleConnectInfo() {

        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("getNetworkDongleConnectInfo");
        }

        int tunerTypeInt = 0;
        long tunerVendorId = 0;
        long tunerId = 0;
        String connectionStatus = "disconnected";
        String tunerType = "TYPE_UNKNOWN";

        final int request_mode = 12;
        onDongleCommunicationStatusHelpText communicator = this.onDongleUpgradeStatusHelpText;
        if (communicator != null) {
            byte[] tunerIdHeader = com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.onGetChannelEpgXml();
            Bundle responseBundle = communicator.c_(tunerIdHeader, request_mode);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                if ((receivedBuffer[2] & 0xff) != 0) {
                    connectionStatus = "connected";
                }

                byte[] tuner_vendor_id = Arrays.copyOfRange(receivedBuffer, 4, 8);
                byte[] tuner_id = Arrays.copyOfRange(receivedBuffer, 8, 12);
                tunerVendorId = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleCommunicationStatus(tuner_vendor_id);
                tunerId = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onDongleCommunicationStatus(tuner_id);

                /*тип тюнера сравнивается как беззнаковый байт*/
                tunerTypeInt = receivedBuffer[3] & 0xff;
                switch (tunerTypeInt) {
                    case 26:
                        tunerType = "";
                        break;
                    case 42:
                        tunerType = "";
                        break;
                    case 58:
                        tunerType = "TYPE_DVB_C_ANNEX_AC";
                        break;
                    case 74:
                        tunerType = "";
                        break;
                    case 90:
                        tunerType = "";
                        break;
                    case 186:
                        tunerType = "TYPE_DVB_C_ANNEX_B";
                        break;
                    case 218:
                        tunerType = "TYPE_DVB_ATSC_J83";
                        break;
                    default:
                        break;
                }
            }
        }

        StringBuilder sb_connectionInfoXml = new StringBuilder();
        sb_connectionInfoXml.append("<connectionInfo>\n");
        sb_connectionInfoXml.append("<connection status=\"" + connectionStatus + "\" ");
        sb_connectionInfoXml.append("tunerType=\"" + tunerType + "\" ");
        sb_connectionInfoXml.append("chipId=\"" + tunerVendorId + "\" ");
        sb_connectionInfoXml.append("reserved=\"" + tunerId + "\" ");
        sb_connectionInfoXml.append("/>\n");
        sb_connectionInfoXml.append("</connectionInfo>");

        return sb_connectionInfoXml.toString();
    }

    /*String requestNetworkDongleDisconnect(): Запрос на отключение устройства Torroza-USB-DVB-Dongle*/
    public String requestNetworkDongleDisconnect() {

        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("requestNetworkDongleDisconnect");
        }

        StringBuilder sb_responseStringXml = new StringBuilder();
        sb_responseStringXml.append("<connectionInfo>\n");
        onDongleCommunicationStatusHelpText communicator = this.onDongleUpgradeStatusHelpText;
        if (communicator != null) {
            byte[] extIpChInfoHdr = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{}, new byte[]{});
            Bundle responseBundle = communicator.c_(extIpChInfoHdr, 4);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                String actionStr = "connect";
                if ((receivedBuffer[2] & 0xff) != 0) actionStr = "disconnect";
                String resultStr = "";
                if ((receivedBuffer[3] & 0xff) != 0) resultStr = "";
                sb_responseStringXml.append("<connection action=\"" + actionStr + "\" ");
                sb_responseStringXml.append("result=\"" + resultStr + "");
            }
        }
        sb_responseStringXml.append("</connectionInfo>");
        return sb_responseStringXml.toString();
    }

    /*boolean setAdvert(boolean isOn): отправляет на Torroza-USB-DVB-Dongle запрос режима рекламы; значение параметра в запрос не передается*/
    public boolean setAdvert(final boolean isOn) {
        if (onDongleUpgradeStatusHelpText != null) {
            byte[] advertHdr = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{}, new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(advertHdr);
            boolean bouquetFlag = onGetBouquetListXml.TorroZaDongleInitListener_2;

            return onDongleUpgradeStatusHelpText.c_(advertHdr, 0).getBoolean("DCM_RES_BUNDLE_KEY_RESULT");
        }

        return false;
    }
    /*boolean getAdvertStatus(): Запрос информации о режиме рекламы для Torroza-USB-DVB-Dongle*/
    public boolean getAdvertStatus() {
        int result = 0;

        onDongleCommunicationStatusHelpText communicator = this.onDongleUpgradeStatusHelpText;
        if (communicator != null) {
            byte[] advertInfoHdr = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{}, new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(advertInfoHdr);
            boolean bouquetFlag = onGetBouquetListXml.TorroZaDongleInitListener_2;

            Bundle responseBundle = communicator.c_(advertInfoHdr, 4);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                result = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA")[2];
            }
        }
        return result != 0;
    }

    /*boolean isRecording(): Запрос информации о статусе записи потока на Torroza-USB-DVB-Dongle*/
    public boolean isRecording() {
        return onDongleGetIntegerData.onGetChannelListXml();

    }
    /* Функция установки пути будущей записи видео: передает путь сервису связи с донглом*/
    public void setRecordingPath(final String recordingPath) {
        final String ACTION_MSG_TO_DONGLE_COM_SERVICE = "ACTION_MSG_TO_DONGLE_COM_SERVICE";
        final int DCM_MSG_CODE_SET_RECORDING_PATH = 812;

        TorroZaDongleInitListener(ACTION_MSG_TO_DONGLE_COM_SERVICE, DCM_MSG_CODE_SET_RECORDING_PATH, recordingPath);
    }

    /*String getMyAccountXml(): Запрос информации об аккаунте для Torroza-USB-DVB-Dongle в виде строки Xml*/
    public String getMyAccountXml() {
        if (onGetBouquetListXml.onGetBouquetListXml && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("getMyAccountXml");
        }

        onDongleCommunicationStatusHelpText communicator = this.onDongleUpgradeStatusHelpText;
        if (communicator != null) {
            byte[] channelCountHeader = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{}, new byte[]{});
            com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(channelCountHeader);
            boolean bouquetFlag = onGetBouquetListXml.TorroZaDongleInitListener_2;

            final int requestType = 6;
            Bundle responseBundle = communicator.c_(channelCountHeader, requestType);
            if (responseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                byte[] receivedBuffer = responseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                byte[] channelCountLong = {receivedBuffer[2], receivedBuffer[3], receivedBuffer[4], receivedBuffer[5]};
                final int channelCount = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(channelCountLong);

                byte[] accountHeader = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(new byte[]{}, new byte[]{});
                com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.TorroZaDongleInitListener(accountHeader);
                boolean accountBouquetFlag = onGetBouquetListXml.TorroZaDongleInitListener_2;

                Bundle infoResponseBundle = this.onDongleUpgradeStatusHelpText.c_(accountHeader, channelCount);
                if (infoResponseBundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    byte[] infoBuffer = infoResponseBundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                    final String channelListXml = onGetChannelInfoXml.TorroZaDongleInitListener(infoBuffer);
                    if (onGetChannelInfoXml.TorroZaDongleInitListener(channelListXml)) return channelListXml;
                    return channelListXml;
                }
            }
        }
        return "<myAccount></myAccount>";
    }
}
/*КОНЕЦ*/
