package com.torroza.tv.dongle.dvb.sdk.utils;

/**
 * IMCL region checks: the dongle's trans-mode id (8 upper-case hex digits, as the customer variation
 * reply and the CAS transmode message carry it) and the network id that belongs to it.
 */
public class ErrorCodes {

    /** The network id of a known trans-mode id; an unknown id gives the virgin value 0. */
    public static int getNetworkIdByTransModeId(String transModeId) {
        if (transModeId == null) {
            return ServiceListCommands.IMCL_TRANSMODE_ID_VIRGIN;
        }
        switch (transModeId) {
            case ServiceListCommands.IMCL_TRANSMODE_ID_IMCL_DAS_NOFTA_282:
                return ServiceListCommands.IMCL_NETWORK_ID_IMCL_DAS_NOFTA_282;
            case ServiceListCommands.IMCL_TRANSMODE_ID_IMCL_DAS_FTA_282:
                return ServiceListCommands.IMCL_NETWORK_ID_IMCL_DAS_FTA_282;
            case ServiceListCommands.IMCL_TRANSMODE_ID_IMCL_NONDAS_FTA_330:
                return ServiceListCommands.IMCL_NETWORK_ID_IMCL_NONDAS_FTA_330;
            case ServiceListCommands.IMCL_TRANSMODE_ID_IMCL_HITS_282:
                return ServiceListCommands.IMCL_NETWORK_ID_IMCL_HITS_282;
            case ServiceListCommands.IMCL_TRANSMODE_ID_IMCL_HITS_REDTV_282:
                return ServiceListCommands.IMCL_NETWORK_ID_IMCL_HITS_REDTV_282;
            case ServiceListCommands.IMCL_TRANSMODE_ID_IMCL_HOTEL_SW_LCN994_282:
                return ServiceListCommands.IMCL_NETWORK_ID_IMCL_HOTEL_SW_LCN994_282;
            case ServiceListCommands.IMCL_TRANSMODE_ID_IMCL_HOTEL_SW_LCN130_282:
                return ServiceListCommands.IMCL_NETWORK_ID_IMCL_HOTEL_SW_LCN130_282;
            case ServiceListCommands.IMCL_TRANSMODE_ID_IMCL_MANUFACTUER_282:
                return ServiceListCommands.IMCL_NETWORK_ID_IMCL_MANUFACTUER_282;
            default:
                return ServiceListCommands.IMCL_TRANSMODE_ID_VIRGIN;
        }
    }

    /** Whether the trans-mode id is one of the known IMCL ids. */
    public static boolean isTransModeIdValid(String transModeId) {
        return getNetworkIdByTransModeId(transModeId) != ServiceListCommands.IMCL_TRANSMODE_ID_VIRGIN;
    }

    /** Whether the network id is that of a dongle not yet given a region. */
    public static boolean isVirginState(int networkId) {
        return networkId == ServiceListCommands.IMCL_TRANSMODE_ID_VIRGIN;
    }
}
