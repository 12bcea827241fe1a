package com.torrobex.sdk.bridge;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.__AdListener;
import com.torrobex.sdk.core.SdkManager;
import com.torrobex.sdk.util.Logger;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.List;

public class NativeAdBridge extends AdProxy {
    private static Method downloadImageMethod = null;

    private Context context2 = null;
    private String placementId = null;
    private Method setAdListenerMethod = null;
    private Method loadAdMethod = null;
    private Method registerViewMethod = null;
    private Method registerViewWithListMethod = null;
    private Method setOnTouchListenerMethod = null;
    private Method unregisterViewMethod = null;
    private Method getAdTitleMethod = null;
    private Method getAdIconMethod = null;
    private Method getAdCallToActionMethod = null;
    private Method getAdBodyMethod = null;
    private Method hasVideoContentMethod = null;
    private Method setAutoControlVolumeMethod = null;

    public NativeAdBridge(SdkManager sdkManager, Context context, String placementId) {
        super();

        this.context2 = context;
        this.placementId = placementId;
        registerWithManager(sdkManager);
    }

    @Override
    protected boolean loadMethods(DexClassLoader classLoader) {
        try {
            Class<?> className = classLoader.loadClass("com.in2wow.sdk.NativeAdImpl");
            if (NativeAdBridge.downloadImageMethod == null) {
                NativeAdBridge.downloadImageMethod =
                        className.getMethod("downloadAndDisplayImage",
                                new Class[] { NativeAd.Image.class, ImageView.class });
            }
            this.proxy = className.getConstructor(Context.class, String.class).newInstance(this.context2, this.placementId);
            this.context2 = null;
            this.placementId = null;
            this.setAdListenerMethod = className.getMethod("setAdListener", new Class[] { __AdListener.class });
            this.loadAdMethod = className.getMethod("loadAd", new Class[] { long.class });
            this.registerViewMethod = className.getMethod("registerViewForInteraction", new Class[] { View.class });
            this.registerViewWithListMethod = className.getMethod("registerViewForInteraction", new Class[] { View.class, List.class });
            this.setOnTouchListenerMethod = className.getMethod("setOnTouchListener", new Class[] { View.OnTouchListener.class });
            this.unregisterViewMethod = className.getMethod("unregisterView");
            this.getAdTitleMethod = className.getMethod("getAdTitle");
            this.getAdIconMethod = className.getMethod("getAdIcon");
            this.getAdCallToActionMethod = className.getMethod("getAdCallToAction");
            this.getAdBodyMethod = className.getMethod("getAdBody");
            this.hasVideoContentMethod = className.getMethod("hasVideoContent");
            this.setAutoControlVolumeMethod = className.getMethod("setIsAutoControllVolume", new Class[] { boolean.class });
            bindMethods(className);
            setEnabled(true);
            return true;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public static void downloadAndDisplayImage(final NativeAd.Image image, final ImageView imageview) {
        if (NativeAdBridge.downloadImageMethod != null) {
            try {
                NativeAdBridge.downloadImageMethod.invoke(null, new Object[] { image, imageview });
            } catch (Exception e) {
                Logger.logException(e);
            }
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

    public Object getNativeAd() {
        return proxy;
    }

    public synchronized void registerViewForInteraction(final View view) {
        if (this.registerViewMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("REGISTER_VIEW_FOR_INTERACTION") {
                @Override
                public void run() {
                    registerViewForInteraction(view);
                }
            });
        } else {
            try {
                this.registerViewMethod.invoke(this.proxy, view);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void setOnTouchListener(final View.OnTouchListener listener) {
        if (this.setOnTouchListenerMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("SET_ON_TOUCH_LISTENER") {
                @Override
                public void run() {
                    setOnTouchListener(listener);
                }
            });
        } else {
            try {
                this.setOnTouchListenerMethod.invoke(this.proxy, listener);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void registerViewWithList(final View view, final List viewIDs) {
        if (this.registerViewWithListMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("REGISTER_VIEW_FOR_INTERACTION2") {
                @Override
                public void run() {
                    registerViewWithList(view, viewIDs);
                }
            });
        } else {
            try {
                this.registerViewWithListMethod.invoke(this.proxy, view, viewIDs);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void unregisterView() {
        if (this.unregisterViewMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("UNREGISTER_VIEW") {
                @Override
                public void run() {
                    unregisterView();
                }
            });
        } else {
            try {
                this.unregisterViewMethod.invoke(this.proxy);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized String getAdTitle() {
        try {
            if (this.getAdTitleMethod != null) {
                return (String) this.getAdTitleMethod.invoke(this.proxy);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public synchronized NativeAd.Image getAdIcon() {
        try {
            if (this.getAdIconMethod != null) {
                return (NativeAd.Image) this.getAdIconMethod.invoke(this.proxy);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public synchronized String getAdCallToAction() {
        try {
            if (this.getAdCallToActionMethod != null) {
                return (String) this.getAdCallToActionMethod.invoke(this.proxy);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public synchronized String getAdBody() {
        try {
            if (this.getAdBodyMethod != null) {
                return (String) this.getAdBodyMethod.invoke(this.proxy);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public synchronized boolean hasVideoContent() {
        try {
            if (this.hasVideoContentMethod != null) {
                return (Boolean) this.hasVideoContentMethod.invoke(this.proxy);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public synchronized void setAutoControlVolume(final boolean enabled) {
        if (this.setAutoControlVolumeMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("SET_AUTO_CONROLL_VOLUME") {
                @Override
                public void run() {
                    setAutoControlVolume(enabled);
                }
            });
        } else {
            try {
                this.setAutoControlVolumeMethod.invoke(this.proxy, enabled);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void setAdListener(final __AdListener listener) {
        if (this.setAdListenerMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("SET_AD_LISTENER") {
                @Override
                public void run() {
                    setAdListener(listener);
                }
            });
        } else {
            try {
                this.setAdListenerMethod.invoke(this.proxy, listener);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
