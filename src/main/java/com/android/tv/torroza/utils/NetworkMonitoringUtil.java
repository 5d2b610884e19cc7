package com.android.tv.torroza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the networks that offer internet (Wi-Fi, Ethernet, mobile) and reports to
 * NetworkStateManager whether at least one is up. Only changes are reported, so observers react
 * once per loss and once per return of the network.
 */
public class NetworkMonitoringUtil extends ConnectivityManager.NetworkCallback {

    private final ConnectivityManager mConnectivityManager;
    private final NetworkRequest mNetworkRequest;
    private final NetworkStateManager mNetworkStateManager;
    private final Set<Network> availableNetworks = new HashSet<>();
    private Boolean lastStatus = null;

    public NetworkMonitoringUtil(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        mNetworkStateManager = NetworkStateManager.getInstance();
    }

    /**
     * Reports the current state once, before any callback arrives.
     */
    public void checkNetworkState() {
        NetworkInfo activeNetworkInfo = mConnectivityManager != null ? mConnectivityManager.getActiveNetworkInfo() : null;
        report(activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    public void registerNetworkCallbackEvents() {
        if (mConnectivityManager != null) {
            mConnectivityManager.registerNetworkCallback(mNetworkRequest, this);
        }
    }

    @Override
    public void onAvailable(Network network) {
        synchronized (availableNetworks) {
            availableNetworks.add(network);
            report(true);
        }
    }

    @Override
    public void onLost(Network network) {
        synchronized (availableNetworks) {
            availableNetworks.remove(network);
            report(!availableNetworks.isEmpty());
        }
    }

    private synchronized void report(boolean isConnected) {
        if (lastStatus == null || lastStatus != isConnected) {
            lastStatus = isConnected;
            mNetworkStateManager.setNetworkConnectivityStatus(isConnected);
        }
    }
}
