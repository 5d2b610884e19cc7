package com.torroza.tv.dongle.dvb.sdk.messages;

import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.security.SecureNativeModule;

import java.util.Arrays;

public final class onDongleGetIntegerData {

    /**
     * Формирует байт-сервис для отправки пустого запроса
     * Callers: extra dongle info, reply read 480.
     *
     * @return массив байт — сформированный пустой запрос
     */
    public static byte[] buildExtraDongleInfoRequest() {
        byte[] fixed_bytes = {};
        byte[] fill_bCmd = {};

        byte[] response = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(fixed_bytes, fill_bCmd);
        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(response);
        boolean debug = FeatureGates.packetDebugLogEnabled;

        return response;
    }

    /**
     * Формирует байт-сервис для отправки запроса
     *
     * @param command_is_sac_message — boolean — нужно ли встроить сообщение в SAC
     * @param message                — byte[] — содержание сообщения
     *
     * @return массив байт — сформированный запрос
     */
    public static byte[] buildCommand(boolean command_is_sac_message, byte[] message) {
        byte[] bCmd;
        byte[] sac_header;

        if (!command_is_sac_message) {
            sac_header = message;
        } else {
            sac_header = SecureNativeModule.ccEmbedSacMessage(message);
        }

        byte[] fixed_bytes = {};
        byte[] fill_bCmd = {};

        bCmd = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(fixed_bytes, fill_bCmd);
        byte[] sac_fill = bCmd;
        byte[] response = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(sac_fill, sac_header);
        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(response);
        boolean debug = FeatureGates.packetDebugLogEnabled;

        return response;
    }

    /**
     * Формирует байт-сервис для создания плей-листа
     * Callers: firmware update blocks (block index, block count, block, block size).
     *
     * @param program_number — int — программный номер, записывается двумя байтами
     * @param num_channels   — int — количество каналов, записывается двумя байтами
     * @param Channels       — byte[] — данные каналов
     * @param length         — int — сколько байт из Channels включить в сообщение
     *
     * @return массив байт — сформированный сервис для создания плей-листа
     */
    public static byte[] buildFirmwareBlock(int program_number, int num_channels, byte[] Channels, int length) {
        int bCmd_length = 8;

        bCmd_length += length;

        byte[] sbc_header = {0x55, 0x53, 0x42, 0x43, (byte) 0xa0, (byte) 0xcb, 3, 55,
                (byte) (bCmd_length >> 24),
                (byte) (bCmd_length >> 16),
                (byte) (bCmd_length >> 8),
                (byte) (bCmd_length),
                0, 0, 0x10};

        byte[] bTuner_timeout = new byte[]{
                (byte) (program_number >> 8),
                (byte) (program_number),
                (byte) (num_channels >> 8),
                (byte) (num_channels),
                (byte) (length >> 24),
                (byte) (length >> 16),
                (byte) (length >> 8),
                (byte) (length)
        };

        byte[] response_type = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(sbc_header, new byte[]{});

        byte[] sbc_sac_message_unencrypted;

        if (Channels.length != length) {
            byte[] response = Arrays.copyOfRange(Channels, 0, length);

            sbc_sac_message_unencrypted = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(bTuner_timeout, response);
        } else
            sbc_sac_message_unencrypted = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(bTuner_timeout, Channels);

        byte[] sac_msg = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(response_type, sbc_sac_message_unencrypted);

        return sac_msg;
    }

    /**
     * Формирует байт-сервис для создания списка начального канального обслуживания
     * Callers: dongle detail request, reply read 51.
     *
     * @return массив байт — сформированный запрос канального обслуживания
     */
    public static byte[] buildDongleDetailRequest() {
        byte[] filler = {};

        byte[] response = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(filler, new byte[]{});
        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(response);
        boolean debug = FeatureGates.packetDebugLogEnabled;

        return response;
    }

    /**
     * Формирует байт-сервис для отправки запроса
     * Callers: dongle info request, reply read 32.
     *
     * @return массив байт — сформированный заголовок запроса
     */
    public static byte[] buildDongleInfoRequest() {
        byte[] fill = {};

        byte[] fill_bCmd = {};

        byte[] response = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(fill, fill_bCmd);
        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(response);
        boolean debug = FeatureGates.packetDebugLogEnabled;

        return response;
    }

    /**
     * Формирует байт-сервис для отправки пустого запроса
     * Callers: OTA firmware info request (cmd 712), reply read 24.
     *
     * @return массив байт — сформированный пустой запрос
     */
    public static byte[] buildOtaFirmwareInfoRequest() {
        byte[] fill = {};

        byte[] fill_bCmd = {};

        byte[] response = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(fill, fill_bCmd);
        com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(response);
        boolean debug = FeatureGates.packetDebugLogEnabled;

        return response;
    }
}
