/*
 * Declares the Retrofit interface for the WMS service. It covers EPG, stream URLs, keep-alive and
 * registration, commands, VOD, news and ads, crash and log uploads, bouquet and channel lists,
 * messages and recordings. Most calls POST a map or model as the body and pass the key in an
 * X-Api-Key header. The version and list lookups use GET and turn the map into query parameters.
 * Paths are relative, so they resolve against the base URL the Retrofit builder was given. Each
 * method returns a cold Observable whose request runs only when subscribed, on the scheduler the
 * caller chooses.
 */
package com.android.tv.torroza.wms;

import com.android.tv.torroza.ads.Models.EventStatus;
import com.android.tv.torroza.ads.Models.RandomAd;
import com.android.tv.torroza.models.CheckUpdate;
import com.android.tv.torroza.ui.epg.ServiceModels.EPGInfo;
import com.android.tv.torroza.ui.vod.tv.model.MovieList;
import com.android.tv.torroza.ui.vod.tv.model.NewsRequest;
import com.android.tv.torroza.wms.models.Request;
import com.android.tv.torroza.wms.models.channelListModels.BouquetList;
import com.android.tv.torroza.wms.models.channelListModels.ChannelList;
import com.android.tv.torroza.wms.models.commandsModels.Commands;
import com.android.tv.torroza.wms.models.dynamicStreamUrlModels.DynamicStreamUrl;
import com.android.tv.torroza.wms.models.keepAliveModels.KeepAlive;
import com.android.tv.torroza.wms.models.messageModels.MessageList;
import com.android.tv.torroza.wms.models.recordingsModels.RecordingList;
import com.android.tv.torroza.wms.models.registerDongleModels.RegisterDongle;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface WmsAPI {

    /**
     * Posts a map and expects the same CheckUpdate shape as the update check.
     */
    @Headers("Accept: application/json")
    @POST("binary-channel-list/cha")
    Observable<CheckUpdate> getBinChList(@Header("X-Api-Key") String apiKey, @Body HashMap<String, Object> queryMap);

    /**
     * Same path as CdmsApi.checkUpdUpdate, but this version adds the key header and resolves
     * against this interface's base URL.
     */
    @Headers("Accept: application/json")
    @POST("updater/updates/upd")
    Observable<CheckUpdate> checkUpdUpdate(@Header("X-Api-Key") String apiKey, @Body HashMap<String, Object> queryMap);

    /**
     * The four EPG calls share the same request and reply types and differ only in path: the full
     * EPG, future, past, and current-next.
     */
    @Headers("Accept: application/json")
    @POST("epg")
    Observable<EPGInfo> getXmlTvEPGData(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> queryMap);

    @Headers("Accept: application/json")
    @POST("epg/future")
    Observable<EPGInfo> getXmlTvEPGFutureData(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> queryMap);

    @Headers("Accept: application/json")
    @POST("epg/past")
    Observable<EPGInfo> getXmlTvEPGPastData(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> queryMap);

    @Headers("Accept: application/json")
    @POST("epg/current-next")
    Observable<EPGInfo> getXmlTvCurrentData(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> queryMap);

    @Headers("Accept: application/json")
    @POST("channel-manager/url/dynamic")
    Observable<DynamicStreamUrl> getDynamicOTTUrl(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> queryMap);

    @Headers("Accept: application/json")
    @POST("dongles/keep-alive")
    Observable<KeepAlive> dongleKeepAlive(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> queryMap);

    @Headers("Accept: application/json")
    @POST("dongles/register")
    Observable<RegisterDongle> registerDongle(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> queryMap);

    /**
     * Object-typed replies have no model, so callers get whatever structure the converter builds,
     * as GetCustomizationData does when it turns the app list back into JSON.
     */
    @POST("dongles/check-dongle")
    Observable<Object> checkDongleAuthorization(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> queryMap);

    /**
     * Takes the same Request body that the customization call uses.
     */
    @POST("applications/get-app-list")
    Observable<Object> getApplicationsList(@Header("X-Api-Key") String apiKey, @Body Request request);

    @Headers("Accept: application/json")
    @POST("dongles/commands")
    Observable<Commands> getCommands(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> queryMap);

    @Headers("Accept: application/json")
    @POST("movies/get-movies")
    Observable<MovieList> getVod(@Header("X-Api-Key") String apiKey, @Body HashMap<String, Object> queryMap);

    @Headers("Accept: application/json")
    @POST("vodpremium/get-all")
    Observable<MovieList> getVodPremium(@Header("X-Api-Key") String apiKey, @Body HashMap<String, Object> queryMap);

    @Headers("Accept: application/json")
    @POST("news/get-all")
    Observable<NewsRequest> getNews(@Header("X-Api-Key") String apiKey, @Body HashMap<String, Object> queryMap);

    @Headers("Accept: application/json")
    @POST("news/event")
    Observable<EventStatus> getEvent(@Header("X-Api-Key") String apiKey, @Body HashMap<String, Object> queryMap);

    @Headers("Accept: application/json")
    @POST("news/random-banner")
    Observable<RandomAd> getRandomBanner(@Header("X-Api-Key") String apiKey, @Body HashMap<String, Object> queryMap);

    @Headers("Accept: application/json")
    @POST("news/random-video")
    Observable<RandomAd> getRandomVideo(@Header("X-Api-Key") String apiKey, @Body HashMap<String, Object> queryMap);

    @POST("crash/report")
    Observable<Object> crashReporter(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> requestHashMap);

    /**
     * Multipart upload of a file part plus text parts. Here the key travels as an api_key form
     * part rather than a header, and each RequestBody is built by the caller with its own media
     * type.
     */
    @POST("logcat")
    @Multipart
    Observable<Object> deviceLogger(
            @Part MultipartBody.Part file,
            @Part("api_key") RequestBody apiKey,
            @Part("dongle_info") RequestBody donggleInfo,
            @Part("device_info") RequestBody deviceInfo,
            @Part("dongle_chip_id") RequestBody donggleChipId,
            @Part("apk_version") RequestBody apkVersion,
            @Part("date") RequestBody date);

    /**
     * Sends only query parameters and no X-Api-Key header, unlike the channel-list version check.
     */
    @GET("bouquets/version")
    @Headers("Accept: application/json")
    Observable<BouquetList> getBouquetListVersion(@QueryMap HashMap<String, String> queryMap);

    @GET("bouquets/list")
    @Headers("Accept: application/json")
    Observable<BouquetList> getBouquetList(@Header("X-Api-Key") String apiKey, @QueryMap HashMap<String, String> queryMap);

    @GET("channel-manager/version")
    @Headers("Accept: application/json")
    Observable<ChannelList> getChannelListVersion(@Header("X-Api-Key") String apiKey, @QueryMap HashMap<String, String> queryMap);

    /**
     * Each map entry becomes a query parameter, and Retrofit rejects null keys or values.
     */
    @GET("channel-manager/list")
    @Headers("Accept: application/json")
    Observable<ChannelList> getChannelList(@Header("X-Api-Key") String apiKey, @QueryMap HashMap<String, String> queryMap);

    @POST("dongle-messages/get-messages")
    @Headers("Accept: application/json")
    Observable<MessageList> getMessages(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> queryMap);

    /**
     * Marks a message as read, and the reply is taken untyped.
     */
    @POST("dongle-messages/message-readed")
    Observable<Object> messageRead(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> requestHashMap);

    @POST("dongles/commands/executed")
    Observable<Object> setCommandStatus(@Header("X-Api-Key") String apiKey, @Body HashMap<String, String> queryMap);

    /**
     * The reply is typed Void, so no response model is parsed and only success or failure reaches
     * the subscriber.
     */
    @POST("dongles/recordings/sync")
    Observable<Void> postDongleRecordings(@Header("X-Api-Key") String key, @Body RecordingList recordingList);

}
