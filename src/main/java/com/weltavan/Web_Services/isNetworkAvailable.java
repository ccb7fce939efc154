/*
 * Reports whether the device has a network that is both active and connected, using the Context
 * given at construction.
 */
package com.weltavan.Web_Services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class isNetworkAvailable {

    private Context context;

    public isNetworkAvailable(Context context) {
        this.context = context;
    }

    public boolean isConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
