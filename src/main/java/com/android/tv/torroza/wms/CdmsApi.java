/*
 * Declares the Retrofit endpoints of the customization service. An update check posts a free-form
 * map with no key header, and a customization fetch posts a Request with an X-Api-Key header and
 * asks for JSON.
 */
package com.android.tv.torroza.wms;

import com.android.tv.torroza.models.CheckUpdate;
import com.android.tv.torroza.wms.models.Request;
import com.android.tv.torroza.wms.models.customizationModels.CustomizationResponse;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CdmsApi {

    @POST("updater/updates/upd")
    Observable<CheckUpdate> checkUpdUpdate(@Body HashMap<String, Object> queryMap);

    @POST("get-apk-customization")
    @Headers("Accept: application/json")
    Observable<CustomizationResponse> getApkCustomization(@Header("X-Api-Key") String api_Key, @Body Request request);

}
