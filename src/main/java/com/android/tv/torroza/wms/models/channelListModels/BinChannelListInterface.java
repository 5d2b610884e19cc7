/*
 * Callback through which BinChannelList reports the final status of one check and whether an
 * update is needed.
 */
package com.android.tv.torroza.wms.models.channelListModels;

public interface BinChannelListInterface {

    void onGetBinChListTaskCompleted(String result, boolean isUpdateRequired);

}
