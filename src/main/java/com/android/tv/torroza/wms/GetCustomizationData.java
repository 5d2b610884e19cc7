/*
 * Fetches this device's customization from the customization service, then its application list
 * from WMS, and stores both before telling a listener how it went. apkCustomizations builds one
 * Request from the session's customer and chip ids and reuses it for both calls. The customization
 * reply is stored, applied to the session and used to reset the WMS base address. Only after that
 * stream completes is the app list requested, attached to the same response object and stored
 * again. Each path through the chain ends in onGetCustomizationData.
 */
package com.android.tv.torroza.wms;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.wms.models.Request;
import com.android.tv.torroza.wms.models.customizationModels.CustomizationResponse;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GetCustomizationData {

  private static final String TAG = "GetCustomizationData";
  private static final boolean DEBUG = false;

  private static final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
  private static final ChannelListManager mChannelListManager = ChannelListManager.getInstance();

  /**
   * Receives the final status. It is called without a null check, so it must be supplied.
   */
  private final GetCustomizationDataInterface postTaskListener;

  public GetCustomizationData(GetCustomizationDataInterface listener) {
    postTaskListener = listener;
  }

  private static void Log(String message) {}

  public void apkCustomizations() {
    Request request =
        new Request(
            mDongleSessionInfo.getDongleCustomerId(), mDongleSessionInfo.getDongleChipId());

    TiViConConnectApp.getCdmsCustomizationServices()
        .getApkCustomization(
            "<API_KEY>",
            request)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(
            new Observer<CustomizationResponse>() {

              // status turns true only after a reply has been stored. apkCustomizations holds that
              // reply so the later app-list step can extend the same object.
              boolean status = false;
              CustomizationResponse apkCustomizations = new CustomizationResponse();

              @Override
              public void onSubscribe(Disposable d) {
                Log("onSubscribe");
              }

              @Override
              public void onNext(CustomizationResponse apkCustomizationsResponse) {
                Log("onNext Parsing : " + apkCustomizationsResponse.toString());
                apkCustomizations = apkCustomizationsResponse;
                // The service list is also kept as JSON text on the same object, so the stored
                // record carries it in string form.
                apkCustomizations.setServiceListHWJson(new Gson().toJson(apkCustomizations.getServiceListHW()));

                WmsURI.setUrlBase(apkCustomizationsResponse.getWmsUrlAddress());
                mChannelListManager.saveAPKCustomizationDB(apkCustomizations);
                mDongleSessionInfo.parseCustomizationData(apkCustomizations);

                status = true;
              }

              @Override
              public void onError(Throwable e) {
                Log("onError: " + e.getMessage());
                // On failure, the stored customization is removed and the session data is cleared
                // and then set again before false is reported. The app list is not requested.
                mChannelListManager.removeApkCustomization();
                mDongleSessionInfo.cleanCustomizationData();
                mDongleSessionInfo.setCustomizationData();
                onGetCustomizationData(false);
              }

              @Override
              public void onComplete() {
                Log("onComplete Getting application list...");

                // This starts only after the customization stream completes and reuses the same
                // request. No schedulers are set on this call.
                TiViConConnectApp.getWmsApiService().getApplicationsList("<API_KEY>", request)
                        .subscribe(
                                new Observer<Object>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        Log("onSubscribe");
                                    }

                                    @Override
                                    public void onNext(Object apkCustomizationsResponse) {
                                        Log("onNext Parsing : " + new Gson().toJson(apkCustomizationsResponse));
                                        // The untyped reply is turned back into JSON text and
                                        // attached to the response object that is saved below.
                                        apkCustomizations.setAppListJson(new Gson().toJson(apkCustomizationsResponse));
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log("onError: " + e.getMessage());
                                        // A failed app-list call reports false, even though the
                                        // customization stored earlier stays in place.
                                        onGetCustomizationData(false);
                                    }

                                    @Override
                                    public void onComplete() {
                                        Log("onComplete");
                                        // This is saved a second time so that the stored record
                                        // now includes the app list JSON.
                                        mChannelListManager.saveAPKCustomizationDB(apkCustomizations);
                                        // If the outer stream completed without an item, status is
                                        // false. In that case the empty default response, with
                                        // only the app list set, was saved.
                                        onGetCustomizationData(status);
                                    }
                                });
              }
            });
  }

  void onGetCustomizationData(boolean status) {
    Log("onGetCustomizationData::status = " + status);
    postTaskListener.onGetCustomizationDataFinish(status);
  }
}
