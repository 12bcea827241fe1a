// Part of the torrobex ad SDK stand-in: there is no ad service here, so every load ends, on the main
// thread after the call returns, in onError with "no fill".
package com.torrobex.sdk;

import android.os.Handler;
import android.os.Looper;

final class AdLoadFailure {

    private AdLoadFailure() {
    }

    static void report(final Ad ad, final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ad, new AdError(AdError.NO_FILL, "no fill"));
            }
        });
    }
}
