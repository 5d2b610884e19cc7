/*
 * Shows a crash screen and uploads the crash report it is handed. onCreate reads the map passed
 * under the "ErrorMessage" extra and sends it to the crash-reporter service. It then adds a TV or
 * mobile crash fragment, depending on the device type. The back key bypasses Activity's default
 * handling.
 */
package com.android.tv.torroza.crash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.android.tv.torroza.R;
import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.crash.tv.CrashFragment;
import com.android.tv.torroza.tv2smartMobile.crash.MobileCrashFragment;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class CrashActivity extends FragmentActivity {

    private static final String TAG = "CrashActivity";
    /**
     * While this is false, Log below discards every message, so none of this class's logging
     * reaches logcat.
     */
    private static final boolean DEBUG = false;

    private static void Log(String message){
        if(DEBUG){
            Log.e(TAG, message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_crash);
        Intent i = getIntent();
        // Unchecked cast: the extra is expected to be a serializable HashMap of strings. If the
        // extra is missing, the map is null and sendPost forwards it unchanged.
        HashMap<String, String> error = (HashMap<String, String>) i.getSerializableExtra("ErrorMessage");
        sendPost(error);
        createError();
    }

    private void createError() {
        // Utils.isTv picks the fragment variant. Either one is added to android.R.id.content,
        // alongside the tv_activity_crash layout set in onCreate.
        if(Utils.isTv(this)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new CrashFragment())
                    .commit();
        }else{
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, new MobileCrashFragment())
                    .commit();
        }
    }


    private void sendPost(HashMap<String, String> error) {
        String wms_api_key = WmsURI.getWmsApiKey();
        // The request runs on the io scheduler and its callbacks run on the main thread. The
        // callbacks only log, so a failed upload is neither retried nor shown. The Disposable is
        // not kept, so leaving the activity does not cancel the request.
        TiViConConnectApp.getWmsApiService().crashReporter(wms_api_key, error)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log("Service Request Started");
                    }

                    @Override
                    public void onNext(Object o) {

                        Log("Service Success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log("Service Not Success: "+e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log("Service Completed");
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Returning false without calling super means the back key never reaches Activity's
            // default back handling. All other keys keep their default behaviour.
            case KeyEvent.KEYCODE_BACK: {
                return false;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
