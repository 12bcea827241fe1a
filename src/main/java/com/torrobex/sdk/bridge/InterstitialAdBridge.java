package com.torrobex.sdk.bridge;

import android.content.Context;

import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.core.SdkManager;
import com.torrobex.sdk.util.Logger;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

public class InterstitialAdBridge extends AdProxy {
    private Method loadAdMethod = null;
    private Method showMethod = null;
    private Method showSizedMethod = null;
    private Method setAdListenerMethod = null;
    private Method destroyMethod = null;
    private Method setAutoCloseWhenEngagedMethod = null;
    private Method closeMethod = null;
    private Method hasVideoContentMethod = null;
    private Context closeContext = null;

    public InterstitialAdBridge(SdkManager sdkManager, Context context, String placementId) {
        super();
        this.context = context;
        this.className = placementId;
        registerWithManager(sdkManager);
    }

    @Override
    protected boolean loadMethods(DexClassLoader classLoader) {
        try {
            Class<?> className = classLoader.loadClass("com.in2wow.sdk.InterstitialAdImpl");
            proxy = className.getConstructor(Context.class, String.class).newInstance(context, this.className);
            closeContext = context;
            context = null;
            this.className = null;
            setAdListenerMethod = className.getMethod("setAdListener", new Class[] { InterstitialAd.__InterstitialAdListener.class });
            loadAdMethod = className.getMethod("loadAd", new Class[] { long.class });
            showMethod = className.getMethod("show", new Class[] { });
            showSizedMethod = className.getMethod("show", new Class[] { int.class, int.class });
            destroyMethod = className.getMethod("destroy", new Class[] { });
            closeMethod = className.getMethod("close", new Class[] { Context.class });
            setAutoCloseWhenEngagedMethod = className.getMethod("setAutoCloseWhenEngaged", new Class[] { boolean.class });
            hasVideoContentMethod = className.getMethod("hasVideoContent", new Class[] { });
            bindMethods(className);
            setEnabled(true);
            return true;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public synchronized void showAd(final int width, final int height) {
        try {
            if(this.showSizedMethod != null)
                this.showSizedMethod.invoke(this.proxy, width, height);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public synchronized void release() {
        try {
            if(this.destroyMethod != null)
                this.destroyMethod.invoke(this.proxy);
            super.release();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public synchronized void loadAd(final long timeout) {
        if (this.loadAdMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask() {
                @Override
                public void run() {
                    loadAd(timeout);
                }
            });
        } else {
            try {
                this.loadAdMethod.invoke(this.proxy, timeout);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void setAutoCloseWhenEngaged(final boolean enabled) {
        if (this.setAutoCloseWhenEngagedMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask() {
                @Override
                public void run() {
                    setAutoCloseWhenEngaged(enabled);
                }
            });
        } else {
            try {
                this.setAutoCloseWhenEngagedMethod.invoke(this.proxy, enabled);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void show() {
        try {
            if(this.showMethod != null)
                this.showMethod.invoke(this.proxy);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public synchronized void close() {
        try {
            if(this.closeMethod != null)
                this.closeMethod.invoke(this.proxy, closeContext);
            context = null;
            closeContext = null;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public synchronized boolean hasVideoContent() {

        try {
            if(this.hasVideoContentMethod != null) {
                return (Boolean) this.hasVideoContentMethod.invoke(this.proxy);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public synchronized void setAdListener(final InterstitialAd.__InterstitialAdListener listener) {
        if(this.setAdListenerMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("SET_INTERSTITIAL_AD_LISTENER") {
                @Override
                public void run() {
                    setAdListener(listener);
                }
            });
        } else {
            try {
                this.setAdListenerMethod.invoke(proxy, listener);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
