/*
 * Keeps the screen on while a subclass activity is started, resets the app-wide inactivity timer
 * on each key press, and listens for an in-app broadcast that can close the activity. The receiver
 * lives only between onStart and onStop: onStart builds and registers a fresh instance each time,
 * and onStop unregisters that same instance.
 */
package com.android.tv.torroza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.android.tv.torroza.TiViConConnectApp;

/**
 * Activity에서 공통으로 적용할 처리
 *
 */
public class BaseFragmentActivity extends FragmentActivity {
    /**
     * Instance registered by the most recent onStart; onStop must unregister exactly this object,
     * so it is replaced only on the next onStart.
     */
    private DongleDisconnectionServiceReceiver dongleDisConnectionReceiver;


    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 동글 메시지 처리용 broadcast receiver 초기화
        dongleDisConnectionReceiver = new DongleDisconnectionServiceReceiver();
        IntentFilter filterDongleBroadcast = new IntentFilter();
        filterDongleBroadcast.addAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        // From API 33 (TIRAMISU) the flagged overload is used with RECEIVER_NOT_EXPORTED, so other
        // apps cannot deliver this action to the receiver; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dongleDisConnectionReceiver, filterDongleBroadcast,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dongleDisConnectionReceiver, filterDongleBroadcast);
        }
    }

    @Override
    protected void onStop() {
        unregisterReceiver(dongleDisConnectionReceiver);
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN resets the timer, so a press and its release count once; every event is
        // still passed on unchanged.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 스크린 세이버 타이머 리셋
            TiViConConnectApp.getTiViConConnectApp_instance().resetActivityMonitorTimer();
        }
        return super.dispatchKeyEvent(event);
    }

    /*
     * 동글 메시지 처리용 broadcast receiver
     *  -	지정된 명령(99999) 수신 시 Activity 종료
     */
    private class DongleDisconnectionServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("ACTION_MSG_TO_DONGLE_COM_SERVICE")) {
                // A broadcast without this extra reads as 0, which falls to the default branch and
                // is ignored.
                int cmd = intent.getIntExtra("EXTRA_NAME_INT_CMD", 0);
                switch(cmd) {
                    case 99999:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
