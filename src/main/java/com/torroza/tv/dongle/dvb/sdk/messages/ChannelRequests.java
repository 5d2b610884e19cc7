package com.torroza.tv.dongle.dvb.sdk.messages;

import com.torroza.tv.dongle.dvb.sdk.onGetBouquetListXml;
import com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData;

/**
 * Формирует запросы для канального обслуживания
 */
public final class ChannelRequests {

    /**
     * Формирует сервис для HelpText
     *
     * @return массив байт — сформированный запрос HelpText
     */
    public static byte[] helpTextRequest() {
        byte[] command_type_bytes = {};
        byte[] sbcm = onDongleGetIntegerData.TorroZaDongleInitListener(command_type_bytes, new byte[]{});

        byte[] sbc_sac_message_unencrypted = {};

        byte[] ret = onDongleGetIntegerData.TorroZaDongleInitListener(sbcm, sbc_sac_message_unencrypted);
        onDongleGetIntegerData.TorroZaDongleInitListener(ret);
        boolean debug = onGetBouquetListXml.TorroZaDongleInitListener_2;

        return ret;
    }

    /**
     * Формирует сервис для создания списка начального канального обслуживания
     *
     * @return массив байт — сформированный запрос канального обслуживания
     */
    public static byte[] channelListRequest() {
        byte[] filler = {};

        byte[] response = onDongleGetIntegerData.TorroZaDongleInitListener(filler, new byte[]{});
        onDongleGetIntegerData.TorroZaDongleInitListener(response);
        boolean debug = onGetBouquetListXml.TorroZaDongleInitListener_2;

        return response;
    }
}
