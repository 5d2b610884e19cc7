/*
 * Registers this device with the WMS service and passes the outcome to a listener as a text plus a
 * flag. registerDongle posts a map of ids, device and app details, IP address and times. On a
 * reply it copies feature settings, authorization and logo URLs into AppSettings, and it may
 * switch the session to the XMLTV EPG. The listener receives the OK text on completion. On error
 * it receives a text taken from a 403 body, from the HTTP code, or from the exception. Errors that
 * mean the host could not be reached still carry status true.
 */
package com.android.tv.torroza.wms;

import android.util.Log;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.models.registerDongleModels.RegisterDongle;
import com.android.tv.torroza.wms.models.registerDongleModels.RegisterDongleFeaturesModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class RegisterDongleOnLine {

  /**
   * These texts go to the listener. In this class the error text is used only as the starting
   * message value.
   */
  public static final String DONGLE_REGISTER_STATUS_OK = "success";
  public static final String DONGLE_REGISTER_STATUS_ERROR = "error";

  private static final boolean DEBUG = false;
  private static final String TAG = "RegisterDongleOnLine";

  private static final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
  /**
   * Built once when the class loads, from the app instance, so that instance must exist before
   * registerDongle is first used.
   */
  private static final AppSettings mAppSettings =
      new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

  private final RegisterDongleOnLineInterface postTaskListener;

  public RegisterDongleOnLine(RegisterDongleOnLineInterface listener) {
    postTaskListener = listener;
  }

  private static void Log(String message) {}

  public void registerDongle() {
    HashMap<String, String> queryMap = new HashMap<>();
    queryMap.put("dongle_chip_id", mDongleSessionInfo.getDongleChipId());
    queryMap.put("dongle_customer_id", String.valueOf(mDongleSessionInfo.getDongleCustomerId()));
    queryMap.put("dongle_info", Utils.getDongleInfo());
    queryMap.put("device_info", Utils.getDeviceInfo());
    queryMap.put("apk_version", Utils.getAppNameVersion());
    queryMap.put("ip", NetworkUtils.getIPAddress(true));
    // date is the device clock as Date text, while date_api is a value held by the app class.
    queryMap.put("date", Calendar.getInstance().getTime().toString());
    queryMap.put("date_api", TiViConConnectApp.date);

    String key = WmsURI.getWmsApiKey();

    TiViConConnectApp.getWmsApiService()
        .registerDongle(key, queryMap)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(
            new Observer<RegisterDongle>() {

              // These defaults hold until a callback overwrites them. onError sets both before it
              // reports.
              String message = DONGLE_REGISTER_STATUS_ERROR;
              boolean status = false;

              @Override
              public void onSubscribe(Disposable d) {
                Log("registerDongle: onSubscribe");
              }

              @Override
              public void onNext(RegisterDongle registerDongle) {
                Log("registerDongle: onNext : " + registerDongle);
                if (registerDongle != null) {
                  if (registerDongle.getDongle_features() != null) {
                    RegisterDongleFeaturesModel features =
                        registerDongle.getDongle_features();
                    // Settings are written only when the reply includes a features object. Without
                    // one, the authorization flag and the logo URLs are left as they were, even
                    // though they come from the top level of the reply.
                    mAppSettings.saveShowAds(features.isAds());
                    mAppSettings.setStbMode(features.getChannel_operation_mode());
                    mAppSettings.setStbAuthorized(registerDongle.isAuthorized());
                      mAppSettings.setMenuLogoUrl(registerDongle.getMenu_logo());
                      mAppSettings.setChannelLogoUrl(registerDongle.getChannel_logo());
                      mAppSettings.setBootLogoUrl(registerDongle.getBoot_logo());
                    // Non-satellite modes use the XMLTV EPG.
                    if (features.getChannel_operation_mode() != null) {
                      // A null mode leaves the flag unchanged, and nothing here sets it back to
                      // false.
                      if (!features.getChannel_operation_mode().equals("MODE_SAT")) {
                          mDongleSessionInfo.setUseXMLTVEpg(true);
                      }
                    }
                      }
                  // The listener's result comes from onComplete, not from this message and status.
                  message = registerDongle.getMessage();
                  status = true;
                } else {
                  // A null item is only logged, under the tag EPG.
                  Log.e("EPG", "Received null RegisterDongle");
                }
              }

              @Override
              public void onError(Throwable e) {
                status = false;
                if (e instanceof HttpException) {
                  HttpException httpException = (HttpException) e;
                  int statusCode = httpException.code();
                  // A 403 body is parsed as JSON and its message field is reported. If the body
                  // cannot be read or is malformed, the exception text is reported instead.
                  if (statusCode == 403) {
                    try {
                      String errorBodyString = httpException.response().errorBody().string();
                      JSONObject errorJson = new JSONObject(errorBodyString);
                      message = errorJson.getString("message");
                    } catch (IOException ioException) {
                      ioException.printStackTrace();
                      message =
                          "IOException while reading error body: " + ioException.getMessage();
                      Log(
                          "registerDongle: IOException while reading error body: "
                              + ioException.getMessage());
                    } catch (JSONException jsonException) {
                      jsonException.printStackTrace();
                      message =
                          "JSONException while parsing error body: " + jsonException.getMessage();
                      Log(
                          "registerDongle: JSONException while parsing error body: "
                              + jsonException.getMessage());
                    }
                  } else {
                    // For example, a 500 gives "HTTP Error: 500 - " followed by the exception
                    // message.
                    message = "HTTP Error: " + statusCode + " - " + e.getMessage();
                  }
                } else {
                  Log("registerDongle: onError: " + e.getMessage());
                  // This can be null, which the check below allows for.
                  message = e.getMessage();
                }
                // Texts for failed host lookup or failed connection flip status to true, so the
                // listener gets the error text with a true flag. Other errors, including a 403,
                // stay false unless their text contains one of these phrases.
                if (message != null
                    && (message.contains("Unable to resolve host")
                        || message.contains("failed to connect to"))) {
                  status = true;
                }
                onRegisterDongleOnLineFinish(message, status);
              }

              @Override
              public void onComplete() {
                Log("registerDongle; onComplete");
                // Completion always reports the OK text with true, whatever onNext received.
                onRegisterDongleOnLineFinish(DONGLE_REGISTER_STATUS_OK, true);
              }
            });
  }

  void onRegisterDongleOnLineFinish(String statusText, boolean status) {
    Log("onRegisterDongleOnLineFinish::statusText = " + statusText + " status = " + status);
    postTaskListener.onRegisterDongleOnLineFinish(statusText, status);
  }
}
