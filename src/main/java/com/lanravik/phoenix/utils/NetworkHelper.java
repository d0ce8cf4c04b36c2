/*
 * One shared helper that checks connectivity through ConnectivityManager and runs one of two
 * callbacks on the calling thread.
 */
package com.lanravik.phoenix.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    private static final NetworkHelper INSTANCE = new NetworkHelper();

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Runs onAccess when a network is connected, otherwise onNoAccess.
     */
    public void accessNetwork(Activity activity, Runnable onAccess, Runnable onNoAccess) {
        (isConnected(activity) ? onAccess : onNoAccess).run();
    }

    private boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no active network, counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network can be active while still connecting; only a connected one runs onAccess.
        return info != null && info.isConnected();
    }
}
