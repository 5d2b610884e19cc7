package com.android.tv.torroza.wms.models.channelListModels;

/**
 * Reply of the WMS channel-manager version and list requests (WmsAPI.getChannelListVersion,
 * getChannelList). Nothing reads it: channel lists come from the dongle, so it maps no field.
 */
public class ChannelList {
}
