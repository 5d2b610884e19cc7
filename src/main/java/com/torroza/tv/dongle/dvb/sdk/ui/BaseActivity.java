/*
 * Keeps the screen on while the activity is visible and closes it when a local broadcast carries a
 * close command. onStart registers a receiver with LocalBroadcastManager and onStop unregisters
 * it, so commands are handled only between those two calls.
 */
package com.torroza.tv.dongle.dvb.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torroza.tv.dongle.DongleSwitches;
import com.torroza.tv.dongle.dvb.sdk.FeatureGates;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkLog;

public class BaseActivity extends FragmentActivity {

    private DongleStatusReceiver dongleStatusReceiver;

    @Override
    protected void onStart() {
        if(FeatureGates.uiDebugLogEnabled && DongleSwitches.debugEnabled)
            SdkLog.debug("onStart");
        super.onStart();
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A new receiver is made on each start, and the field keeps it so that onStop unregisters
        // the same object it registered.
        dongleStatusReceiver = new DongleStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_MSG_TO_DONGLE_COM_SERVICE");
        LocalBroadcastManager.getInstance(this).registerReceiver(dongleStatusReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        if(FeatureGates.uiDebugLogEnabled && DongleSwitches.debugEnabled)
            SdkLog.debug("onStop");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dongleStatusReceiver);
        super.onStop();
    }

    final class DongleStatusReceiver extends BroadcastReceiver {

        private BaseActivity activity = BaseActivity.this;

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_MSG_TO_DONGLE_COM_SERVICE")) {
                // A missing extra gives 0, which falls to the default branch and is ignored.
                final int messageWhat = intent.getIntExtra("EXTRA_NAME_INT_CMD", 0);
                switch (messageWhat) {
                    // command that closes the activity
                    case 99999:
                        // Only this one value acts here; every other command is ignored by this
                        // receiver.
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
