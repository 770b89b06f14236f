/*
 * Static connectivity check over a context stored once by attach().
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network, read from the ConnectivityManager of the context
 * the playback service attaches when it starts. Before that the network counts as available, and
 * a download that then fails reports its own error.
 */
final class NetworkState {
    private static Context context;

    private NetworkState() {
    }

    static void attach(Context c) {
        // The application context is kept so a static field never holds an Activity.
        context = c.getApplicationContext();
    }

    static boolean isAvailable() {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // No ConnectivityManager and no active network both count as offline.
        return info != null && info.isConnected();
    }
}
