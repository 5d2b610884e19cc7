/*
 * Three views of one getTimezone POST: as a raw string, an untyped object, or a TimeModel, parsed
 * by the configured converter.
 */
package com.android.tv.torroza.wms;

import com.android.tv.torroza.wms.models.TimeModel;

import io.reactivex.Observable;

import retrofit2.http.POST;

public interface TimeAPI {

    @POST("getTimezone")
    Observable<String> getTimeString();

    @POST("getTimezone")
    Observable<Object> getTime();

    @POST("getTimezone")
    Observable<TimeModel> getTimeModel();
}
