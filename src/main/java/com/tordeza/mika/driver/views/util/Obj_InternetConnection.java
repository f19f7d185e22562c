/*
 * Answers whether the device has a connected active network, asking ConnectivityManager afresh at
 * each call.
 */
package com.tordeza.mika.driver.views.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Obj_InternetConnection {

    /**
     * True while the active network is connected.
     */
    public static boolean isConneting(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
