package com.android.tv.torroza.utils;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Holds whether the device has a network, as LiveData. NetworkMonitoringUtil feeds it from the
 * ConnectivityManager callbacks; activities observe getNetworkConnectivityStatus().
 */
public class NetworkStateManager {

    private static NetworkStateManager INSTANCE;
    private final MutableLiveData<Boolean> activeNetworkStatusLiveData = new MutableLiveData<>();

    private NetworkStateManager() {
    }

    public static synchronized NetworkStateManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NetworkStateManager();
        }
        return INSTANCE;
    }

    /**
     * Callable from any thread: off the main thread the value is posted to it.
     */
    public void setNetworkConnectivityStatus(boolean connectivityStatus) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            activeNetworkStatusLiveData.setValue(connectivityStatus);
        } else {
            activeNetworkStatusLiveData.postValue(connectivityStatus);
        }
    }

    public LiveData<Boolean> getNetworkConnectivityStatus() {
        return activeNetworkStatusLiveData;
    }
}
