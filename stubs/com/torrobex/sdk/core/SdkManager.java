// Stand-in for the torrobex ad SDK's SdkManager: owns the bridge's SdkLoader. No SDK core is ever
// downloaded here, so the loader finds none and the bridges stay unbound.
package com.torrobex.sdk.core;

import android.content.Context;
import android.os.Handler;

import com.torrobex.sdk.bridge.SdkLoader;

public class SdkManager {

    private final SdkLoader sdkLoader;

    public SdkManager(Context context) {
        this.sdkLoader = new SdkLoader(context, new Handler(context.getMainLooper()));
    }

    public SdkLoader getSdkLoader() {
        return sdkLoader;
    }
}
