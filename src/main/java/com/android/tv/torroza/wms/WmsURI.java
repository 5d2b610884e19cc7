package com.android.tv.torroza.wms;

import com.android.tv.torroza.BuildConfig;

/**
 * Base URLs and API key of the WMS servers. The WMS REST API sits at the WMS address, which starts
 * as BuildConfig.URL_BASE and is replaced by the wmsUrlAddress of the CDMS customization
 * (GetCustomizationData). Every URL handed to Retrofit ends with a slash.
 */
public class WmsURI {

    /**
     * Sent as the X-Api-Key header; the same key GetCustomizationData sends to the WMS app list.
     */
    public static final String WMS_API_KEY = "<API_KEY>";

    /**
     * The CDMS operator API, as TiViConConnectApp.getCdmsCustomizationServices writes it.
     */
    private static final String URL_CDMS_API = "https://cdms.tvservice.example/api/operator/";

    private static final String PATH_STATISTICS = "statistics/";
    private static final String PATH_DONGLE_FW = "storage/dongle-firmware/";
    private static final String PATH_CH_LIST = "storage/binary-channel-list/";

    private static volatile String urlBase = withSlash(BuildConfig.URL_BASE);

    /**
     * A null or blank address (customization without wmsUrlAddress) keeps the current base.
     */
    public static void setUrlBase(String wmsUrlAddress) {
        if (wmsUrlAddress == null || wmsUrlAddress.trim().isEmpty()) {
            return;
        }
        urlBase = withSlash(wmsUrlAddress.trim());
    }

    public static String getWmsApiKey() {
        return WMS_API_KEY;
    }

    public static String getUrlWmsApi() {
        return urlBase;
    }

    public static String getUrlStatistics() {
        return urlBase + PATH_STATISTICS;
    }

    public static String getUrlCdmsApi() {
        return URL_CDMS_API;
    }

    /**
     * Folder the dongle firmware files are downloaded from (DownloadInterface, by file name).
     */
    public static String getUrlWmsDongleFw() {
        return urlBase + PATH_DONGLE_FW;
    }

    /**
     * Folder the binary channel list files are downloaded from (DownloadInterface, by file name).
     */
    public static String getUrlWmsChList() {
        return urlBase + PATH_CH_LIST;
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
