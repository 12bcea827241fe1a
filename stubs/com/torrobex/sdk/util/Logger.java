// Stand-in for the torrobex ad SDK's Logger: logs the bridge's exceptions.
package com.torrobex.sdk.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "TorrobexSdk";

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }
}
