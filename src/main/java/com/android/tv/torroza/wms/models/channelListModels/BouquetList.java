package com.android.tv.torroza.wms.models.channelListModels;

/**
 * Reply of the WMS bouquet version and list requests (WmsAPI.getBouquetListVersion,
 * getBouquetList). Nothing reads it: bouquets come from the dongle, so it maps no field.
 */
public class BouquetList {
}
