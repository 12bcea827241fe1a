// Stand-in for the torrobex ad SDK's ModuleProxy: the base of the bridges. It registers with the
// manager's SdkLoader, binds its methods once the SDK core is loaded, and queues calls made before.
package com.torrobex.sdk.bridge;

import android.content.Context;

import com.torrobex.sdk.core.SdkManager;

import dalvik.system.DexClassLoader;

public abstract class ModuleProxy implements SdkLoader.SdkLoadCallback {

    protected Context context;
    protected Object proxy;
    protected String className;

    private SdkManager sdkManager;
    private boolean enabled;

    protected void registerWithManager(SdkManager sdkManager) {
        this.sdkManager = sdkManager;
        if (sdkManager != null) {
            sdkManager.getSdkLoader().registerBridge(this);
        }
    }

    @Override
    public void onSdkLoaded(DexClassLoader classLoader) {
        loadMethods(classLoader);
    }

    protected abstract boolean loadMethods(DexClassLoader classLoader);

    protected void bindMethods(Class<?> implClass) {
    }

    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected void addPendingTask(SdkLoader.DeferredTask task) {
        if (sdkManager != null) {
            sdkManager.getSdkLoader().addPendingTask(task);
        }
    }

    public void release() {
        proxy = null;
        context = null;
        setEnabled(false);
    }
}
