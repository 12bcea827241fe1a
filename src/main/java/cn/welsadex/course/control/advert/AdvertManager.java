package cn.welsadex.course.control.advert;

import android.content.Context;

import com.torrobex.sdk.core.SdkManager;

/**
 * Starts the ad SDK once per process: its manager is created with the application context and
 * loads the SDK core if one has been downloaded.
 */
public class AdvertManager {

    private static AdvertManager instance;

    private SdkManager sdkManager;

    public static AdvertManager getInstance() {
        if (instance == null) {
            synchronized (AdvertManager.class) {
                if (instance == null) {
                    instance = new AdvertManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (sdkManager == null) {
            sdkManager = new SdkManager(context.getApplicationContext());
            sdkManager.getSdkLoader().loadSdkIfPresent();
        }
    }
}
