/*
 * Sends a usage record for an app card to the statistics service, but only while usage statistics
 * are enabled. sendApplicationData builds an AppStat from the shared DongleSessionInfo singleton,
 * the card's package and launcher names, and the current time. It then posts that record with the
 * WMS key through the statistics API. Nothing is returned to the caller, and the response and any
 * error go only to the Log helper.
 */
package com.android.tv.torroza.wms;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.apps.model.AppCard;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.wms.models.statisticModels.AppStat;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

public class ApplicationMonitoring {

  private static final String TAG = "ApplicationMonitoring";
  private static final boolean DEBUG = false;

  private static final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();

  private static void Log(String message) {}

  public static void sendApplicationData(AppCard appCard) {
    // The flag is read on each call. Turning it off stops later reports but does not cancel a
    // request already subscribed.
    if (AppSettings.sendUsageStatistics) {
      AppStat appStat =
              new AppStat(
                      mDongleSessionInfo.getDongleChipId(),
                      String.valueOf(mDongleSessionInfo.getDongleCustomerId()),
                      appCard.getPackageName(),
                      appCard.getLauncherName(),
                      String.valueOf(Calendar.getInstance().getTime()));

      Log(appStat.toString());

      String key = WmsURI.getWmsApiKey();

      // subscribeOn runs the network call on the IO scheduler wherever it sits in the chain, and
      // observeOn delivers the callbacks on the Android main thread.
      TiViConConnectApp.getStatisticsApi()
              .sendAppStatistics(key, appStat)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeOn(Schedulers.io())
              .subscribe(
                      new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                          Log("onSubscribe");
                        }

                        @Override
                        public void onNext(Object response) {
                          Log("onNext: " + response.toString());
                        }

                        @Override
                        public void onError(Throwable e) {
                          // Failures stop here: nothing is retried and the caller gets no signal.
                          Log("onError: " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                          Log("onComplete");
                        }
                      });
    }
  }
}
