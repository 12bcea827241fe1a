// Stand-in for the torrobex ad SDK's TaskScheduler: only its update listener type is used (by the
// bridge's SdkLoader). No SDK core is ever downloaded here, so no update is reported.
package com.torrobex.sdk.util;

public class TaskScheduler {

    public interface SdkUpdateListener {
        void onSdkUpdated();
    }
}
