/*
 * Polls WMS for messages addressed to this dongle and customer, and shows each one as a dialog on
 * the registered activity. A one-thread scheduler started in onCreate fires MessageTimer, which
 * posts checkForMessage to the main thread; the reply is observed on the main thread, and each
 * message goes through displayMessage after a short delay. An ordinary message is reported read
 * only after its dialog is shown. A message containing REVOKED: followed by this dongle's chip id
 * is reported read at once and opens a non-cancelable dialog that counts down ten seconds and then
 * kills the app process.
 */
package com.android.tv.torroza.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Button;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.wms.WmsURI;
import com.android.tv.torroza.wms.models.messageModels.Message;
import com.android.tv.torroza.wms.models.messageModels.MessageList;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * MessageService checks messages from wms
 * periodically and marks them as read on WMS once they are shown;
 * <p>
 */

public class MessageService extends Service {
    /**
     * The first poll comes 2 minutes after onCreate and each later one 1 minute after the previous
     * tick returns; ticks only post, so the gap is not tied to the reply.
     */
    private static final int SERVER_CALL_TIME_DELAY = 1000 * 60 * 2;
    private static final int SERVER_CALL_TIME_INTERVAL = 1000 * 60;
    /**
     * Static target for every dialog; when it is null or finishing, an ordinary message is neither
     * shown nor reported read.
     */
    private static Activity actContext;
    private final Handler handler = new Handler();
    private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
    private final boolean DEBUG = false;
    private final String TAG = MessageService.class.getSimpleName();
    /**
     * Created in onCreate when the service first starts.
     */
    private ScheduledExecutorService mScheduler = null;

    public static void setActContext(Activity activity) {
        actContext = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //  create scheduler
        if (mScheduler != null) {
            mScheduler.shutdownNow();
        } else {
            mScheduler = Executors.newScheduledThreadPool(1);
        }
        mScheduler.scheduleWithFixedDelay(new MessageTimer(), SERVER_CALL_TIME_DELAY, SERVER_CALL_TIME_INTERVAL,
                TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        Log("onDestroy");
        super.onDestroy();
        mScheduler.shutdownNow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service offers no binder interface and is used as a started
        // service.
        return null;
    }

    private void checkForMessage() {
        HashMap<String, String> map = new HashMap<>();
        map.put("dongle_chip_id", mDongleSessionInfo.getDongleChipId());
        // The customer id is sent as a decimal string next to the chip id.
        map.put("customer_id", String.valueOf(mDongleSessionInfo.getDongleCustomerId()));
        String api_key = WmsURI.getWmsApiKey();
        Log("MessageMap: " + map);

        TiViConConnectApp.getWmsApiService().getMessages(api_key, map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<MessageList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("onSubscribe");
                    }

                    @Override
                    public void onNext(MessageList messageList) {
                        Log("onNext:" + messageList.toString());
                        // An empty list is only logged.
                        if (messageList.getMessagesCount() > 0)
                            buildMessages(messageList);
                        else
                            Log("No messages");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the next tick polls again.
                        Log("onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log("onComplete");
                    }
                });
    }

    private void buildMessages(MessageList messageList) {
        Log("buildMessages: " + messageList.toString());
        // Every message is posted with the same 500 ms delay from inside the loop, not staggered,
        // so all the dialogs open at about the same time, in list order.
        for (final Message msg : messageList.getMessages()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayMessage(msg);
                }
            }, 500);
        }
    }

    private void displayMessage(Message message) {
        Log("displayMessage: " + message.getMessage());
        // Check dongle revocation message
        if (message.getMessage().contains("REVOKED:" + mDongleSessionInfo.getDongleChipId())) {
            // In revocation case, mark the message as read and show the unauthorized dialog
            setMessageAsRead(message);
            displayDongleUnauthorizedInfo();
        } else {
            try {
                if (actContext != null && !actContext.isFinishing()) {
                    AlertDialog mAlertDialog = new AlertDialog.Builder(actContext).create();
                    mAlertDialog.setTitle(getString(R.string.string_app_message_service_title));
                    mAlertDialog.setMessage(message.getMessage());
                    mAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    mAlertDialog.setCancelable(true);
                    mAlertDialog.show();
                    // Marked read only after show() returns without throwing.
                    setMessageAsRead(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the message_id as a string; the reply is only logged and a failure is not retried.
     */
    private void setMessageAsRead(Message message) {
        HashMap<String, String> map = new HashMap<>();
        map.put("message_id", message.getId().toString());
        String api_key = WmsURI.getWmsApiKey();
        Log("MessageRead" + map);

        TiViConConnectApp.getWmsApiService().messageRead(api_key, map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("onSubscribe");
                    }

                    @Override
                    public void onNext(Object o) {
                        Log("onNext" + o.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("onError" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log("onComplete");
                    }
                });
    }

    private void displayDongleUnauthorizedInfo() {
        Log("displayDongleUnauthorizedInfo");
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(actContext);
            builder.setTitle(this.getString(R.string.string_app_dongle_check_activity_failed_hw_expired,
                    mDongleSessionInfo.getDongleChipId()));
            builder.setMessage(R.string.string_app_dongle_check_activity_dialog_close_in_10_second);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            // Not cancelable, so the back key does not close it; the countdown ends it.
            builder.setCancelable(false);
            final AlertDialog mAlertDialog = builder.create();
            mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                private final static int AUTO_DISMISS_MILLIS = 1000 * 10;

                @Override
                public void onShow(final DialogInterface dialog) {
                    final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    final CharSequence positiveButtonText = defaultButton.getText();
                    // Ticks every 100 ms and labels the positive button with the seconds left plus
                    // one. For example, 9,400 ms left gives toSeconds 9 and shows "(10)", so the
                    // label never reads 0.
                    new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            defaultButton.setText(String.format(
                                    Locale.getDefault(), "%s (%d)",
                                    positiveButtonText,
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                        }

                        @Override
                        public void onFinish() {
                            // The process is killed only if the dialog is still showing when the
                            // ten seconds end.
                            if (((AlertDialog) dialog).isShowing()) {
                                mAlertDialog.dismiss();
                                forceAppClose();
                            }
                        }
                    }.start();
                }
            });

            mAlertDialog.show();
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kills this app's own process 2 s after the call, through a handler on the calling thread's
     * looper.
     */
    private void forceAppClose() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log("forceAppClose");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 2000);
    }

    /**
     * Log the message
     *
     * @param message message what you want to log
     */
    private void Log(String message) {
        if (DEBUG)
            Log.d(TAG, TAG + " ::: " + message);
    }

    /**
     * Runs on the scheduler thread and only posts checkForMessage to the main-thread handler.
     */
    class MessageTimer extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    checkForMessage();
                }
            });
        }
    }
}
