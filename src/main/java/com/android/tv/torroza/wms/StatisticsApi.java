/*
 * Declares the statistics endpoints for app, channel and VOD usage. Each posts its record as a
 * JSON body with the key in an X-Api-Key header and takes an untyped reply. Nothing is sent until
 * the returned Observable is subscribed.
 */
package com.android.tv.torroza.wms;

import com.android.tv.torroza.wms.models.statisticModels.AppStat;
import com.android.tv.torroza.wms.models.statisticModels.ChannelStatList;
import com.android.tv.torroza.wms.models.statisticModels.VodStat;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface StatisticsApi {
    @POST("applications")
    Observable<Object> sendAppStatistics(@Header("X-Api-Key") String apiKey, @Body AppStat appStat);

    @POST("channels")
    Observable<Object> sendChannelStatistics(@Header("X-Api-Key") String apiKey, @Body ChannelStatList channelStat);

    @POST("vods")
    Observable<Object> sendVodStatistics(@Header("X-Api-Key") String apiKey, @Body VodStat vodStat);
}
