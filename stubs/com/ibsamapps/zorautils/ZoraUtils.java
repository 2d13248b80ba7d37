/*
 * Reports online as true only when an active network exists and is connected.
 */
package com.ibsamapps.zorautils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the outside utility library of this name, which no registry serves: only the
 * member that the app calls, answering from ConnectivityManager's active network.
 */
public class ZoraUtils {
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
