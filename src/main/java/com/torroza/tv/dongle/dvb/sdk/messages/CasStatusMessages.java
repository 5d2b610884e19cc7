package com.torroza.tv.dongle.dvb.sdk.messages;

import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils;

/**
 * Обработчик сообщений статуса
 */
public final class CasStatusMessages {

    /**
     * Объект, определяющий текущий статус
     */
    private final com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus dongleStatus;

    /**
     * Создает обработчик
     */
    public CasStatusMessages() {
        dongleStatus = com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance();
    }

    /**
     * Формирует сообщение для запроса текущего статуса
     * Callers: CAS MMI data length (cmd 200; reply read 8, or 6 before protocol 2).
     *
     * @param bStatus — статус запроса
     * @param bTuner — дополнительный параметр, учитывается только при bStatus == 0
     *
     * @return массив байт — сформированное сообщение для запроса статуса
     */
    public byte[] buildCasLengthRequest(int bStatus, int bTuner) {
        byte bCmd;
        if (dongleStatus.getDongleUsbProtocolVersion() == 2) {
            bCmd = 8;
        } else {
            bCmd = 6;
        }

        byte[] sbc_header = {0x55, 0x53, 0x42, 0x43, (byte) 0xa0, (byte) 0xcb, 3, 55, 0, 0, 0, bCmd, (byte) 0x80, 0, 0x10};

        byte status_byte;
        byte sub_step_byte = 0;

        if (bStatus == 0) {
            status_byte = 0;
            if (bTuner == 0) {
                sub_step_byte = 0;
            } else if (bTuner == 1) {
                sub_step_byte = 1;
            }
        } else if (bStatus == 1) {
            status_byte = 1;
            sub_step_byte = 0;
        } else if (bStatus == 2) {
            status_byte = 2;
            sub_step_byte = 0;
        } else {
            status_byte = (byte) bStatus;
            sub_step_byte = 0;
        }

        byte[] status_requested = {-8, 65, 80, 73, 88, 0, status_byte, sub_step_byte, 0, 0, 0, 0, 0, 0, 0, 0};

        byte[] byte_result = ByteUtils.concat(sbc_header, status_requested);
        ByteUtils.toText(byte_result);
        boolean debug = FeatureGates.packetDebugLogEnabled;

        return byte_result;
    }

    /**
     * Формирует сервис для HelpText
     * Callers: CAS MMI data / CAS event data (cmd 201); callers pass the length to read as bState.
     *
     * @param bStatus — статус запроса
     * @param bState — не используется
     *
     * @return массив байт — сформированный запрос HelpText
     */
    public static byte[] buildCasDataRequest(int bStatus, int bState) {
        byte[] fill = {};

        byte status_state;

        if (bStatus == 0) {
            status_state = 0;
        } else if (bStatus == 1) {
            status_state = 1;
        } else if (bStatus == 3) {
            status_state = 2;
        } else {
            status_state = (byte) bStatus;
        }

        byte[] sac_message = {-8, 65, 80, 73, 88, 1, status_state, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        byte[] byte_result = ByteUtils.concat(fill, sac_message);
        ByteUtils.toText(byte_result);
        boolean debug = FeatureGates.packetDebugLogEnabled;

        return byte_result;
    }

    /**
     * Формирует сообщение для запроса текущего сканирования
     * Callers: CAS cmd 202 (reply read 7, or 5 before protocol 2).
     *
     * @param bTune — не используется
     *
     * @return массив байт — сформированный запрос сканирования
     */
    public byte[] buildCasStatusLengthRequest(int bTune) {
        byte bCmd;
        if (dongleStatus.getDongleUsbProtocolVersion() == 2) {
            bCmd = 7;
        } else {
            bCmd = 5;
        }

        byte[] sbc_header = {0x55, 0x53, 0x42, 0x43, (byte) 0xa0, (byte) 0xcb, 3, 55, 0, 0, 0, bCmd, (byte) 0x80, 0, 0x10};

        byte[] ret = ByteUtils.concat(sbc_header, new byte[]{});
        ByteUtils.toText(ret);
        boolean debug = FeatureGates.packetDebugLogEnabled;

        return ret;
    }

    /**
     * Формирует сообщение для запроса HelpText
     * Callers: CAS cmd 217 (no reply data).
     *
     * @param bTune — (byte) 0x0 — 0xff — первый байт запроса
     *
     * @return массив байт — сформированный запрос HelpText
     */
    public static byte[] buildRemoveMailCommand(int bTune) {
        byte[] fill = {};

        byte[] bCmd = {(byte) bTune, 0, 0, 0};

        byte[] sbc_sac_message_unencrypted = ByteUtils.concat(fill, new byte[]{});

        byte[] ret = ByteUtils.concat(sbc_sac_message_unencrypted, bCmd);
        ByteUtils.toText(ret);
        boolean debug = FeatureGates.packetDebugLogEnabled;

        return ret;
    }
}
