/*
 * Reports whether the device has a connected active network by asking the connectivity system
 * service, reached through the context given at construction.
 */
package com.daldeto.doctoreleks.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateHelper {

    private final Context mContext;

    public NetworkStateHelper(Context context) {
        mContext = context;
    }

    public boolean isConnectionAvailable() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline, so the
        // method returns false instead of throwing.
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }
}
