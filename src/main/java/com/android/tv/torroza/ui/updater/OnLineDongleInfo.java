/*
 * Asks the WMS API whether a dongle firmware update exists and reports the answer to an
 * OnLineDongleInfoInterface listener. The request sends the dongle's software version, hardware
 * type, customer id and build type. onNext stores the response in the static checkDongleData,
 * which getDongleInfo exposes, and onComplete turns its status into the listener call. Errors
 * reach the listener as CONNECTION_ERROR.
 */
package com.android.tv.torroza.ui.updater;

import com.android.tv.torroza.BuildConfig;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.CheckUpdate;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.wms.WmsURI;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class OnLineDongleInfo {

    private final static String TAG = OnLineDongleInfo.class.getSimpleName();
    private final static boolean DEBUG = false;
    private final OnLineDongleInfoInterface postTaskListener;
    /**
     * Static, so the last response is shared by all instances; until one arrives it is an empty
     * CheckUpdate.
     */
    private static CheckUpdate checkDongleData = new CheckUpdate();
    private static boolean isUpdateRequired = false;
    public static String CONNECTION_ERROR = "CONNECTION_ERROR";
    public static String NO_UPDATE = "NO_UPDATE";
    public static String UPDATE = "UPDATE";

    public OnLineDongleInfo(OnLineDongleInfoInterface listener) {
        this.postTaskListener = listener;
    }

    public static CheckUpdate getDongleInfo() {
        return checkDongleData;
    }

    public void downloadDongleInfo() {
        // The build flag picks the updateType sent: "debug" or "release".
        var updater = BuildConfig.DEBUG_SAMPLE_BUILD ? "debug" : "release";
        var sessionInfo = DongleSessionInfo.getInstance();
        HashMap<String, Object> dongleCheckMap = new HashMap<>();
        dongleCheckMap.put("dongle_sw_version", sessionInfo.getDongleSwVersion());
        dongleCheckMap.put("dongle_hw_type", sessionInfo.getDongleHwType());
        dongleCheckMap.put("dongle_customer_id", sessionInfo.getDongleCustomerId());
        dongleCheckMap.put("updateType", updater);
        Log("dongleCheckMap = " + dongleCheckMap);
        var checkUpdateUri = WmsURI.getWmsApiKey();
        // subscribeOn runs the call on the IO scheduler, and observeOn delivers every callback
        // below on the main thread.
        TiViConConnectApp.getWmsApiService().checkUpdUpdate(checkUpdateUri, dongleCheckMap)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<CheckUpdate>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("onSubscribe = " + d.toString());
                    }

                    @Override
                    public void onNext(CheckUpdate _checkDongleData) {
                        checkDongleData = _checkDongleData;
                        Log("onNext = " + checkDongleData.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("onError: " + e.getMessage());
                        postTaskListener.onUpdateDongleFwTaskCompleted(CONNECTION_ERROR, false);
                    }

                    @Override
                    public void onComplete() {
                        // True only when the status string equals "UPDATE". The raw status is
                        // passed through unchanged, so "NO_UPDATE" gives the call ("NO_UPDATE",
                        // false).
                        isUpdateRequired = checkDongleData.getStatus().equals(UPDATE);
                        Log("onComplete : " + isUpdateRequired);
                        postTaskListener.onUpdateDongleFwTaskCompleted(checkDongleData.getStatus(), isUpdateRequired);
                    }
                });
    }

    private static void Log(String msg) {
    }

}
