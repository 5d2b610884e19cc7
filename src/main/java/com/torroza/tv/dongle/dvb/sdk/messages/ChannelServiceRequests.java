package com.torroza.tv.dongle.dvb.sdk.messages;

import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils;

/**
 * Формирует запросы для канального обслуживания
 */
public final class ChannelServiceRequests {

    /**
     * Формирует сервис для HelpText
     * Callers: stream-length setup for the loop and speed tests.
     *
     * @return массив байт — сформированный запрос HelpText
     */
    public static byte[] buildStreamLengthCommand() {
        byte[] command_type_bytes = {};
        byte[] sbcm = ByteUtils.concat(command_type_bytes, new byte[]{});

        byte[] sbc_sac_message_unencrypted = {};

        byte[] ret = ByteUtils.concat(sbcm, sbc_sac_message_unencrypted);
        ByteUtils.toText(ret);
        boolean debug = FeatureGates.packetDebugLogEnabled;

        return ret;
    }

    /**
     * Формирует сервис для создания списка начального канального обслуживания
     * Callers: the same setup when the dongle status getNewWayCBW() is 1.
     *
     * @return массив байт — сформированный запрос канального обслуживания
     */
    public static byte[] buildNewCbwStreamLengthCommand() {
        byte[] filler = {};

        byte[] response = ByteUtils.concat(filler, new byte[]{});
        ByteUtils.toText(response);
        boolean debug = FeatureGates.packetDebugLogEnabled;

        return response;
    }
}
