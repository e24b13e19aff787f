package com.elravo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elravo.sdk.business.engine.AdEngine;

public final class NetworkUtil {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AdEngine.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service or an active network is missing; both checks then report false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // Reports Wi-Fi only when the network is connected as well, so a Wi-Fi network still
        // connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
