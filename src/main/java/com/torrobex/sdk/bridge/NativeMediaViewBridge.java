package com.torrobex.sdk.bridge;

import android.view.View;
import android.widget.RelativeLayout;

import com.torrobex.sdk.NativeAd;
import com.torrobex.sdk.core.SdkManager;
import com.torrobex.sdk.util.Logger;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

public class NativeMediaViewBridge extends ModuleProxy {
    private RelativeLayout container = null;
    private Object mediaView = null;
    private Method setNativeAdMethod = null;
    private Method playMethod = null;
    private Method stopMethod = null;
    private Method muteMethod = null;
    private Method unmuteMethod = null;
    private Method isMuteMethod = null;
    private Method setAutoplayMethod = null;
    private Method setFullScreenModeMethod = null;
    private Method isFullScreenMethod = null;
    private Method setTouchListenerMethod = null;
    private Method onWindowVisibilityChangedMethod = null;
    private Method destroyMethod = null;

    public NativeMediaViewBridge(SdkManager sdkManager, RelativeLayout container) {
        super();
        this.container = container;
        registerWithManager(sdkManager);
    }

    @Override
    protected boolean loadMethods(DexClassLoader classLoader) {
        try {
            Class<?> nativeClass = classLoader.loadClass("com.in2wow.sdk.NativeAdImpl");
            Class<?> mediaViewClass = classLoader.loadClass("com.in2wow.sdk.NativeAdImpl$MediaView");

            this.mediaView = mediaViewClass.getConstructor(new Class[] { RelativeLayout.class }).newInstance(container);
            this.container = null;

            this.setNativeAdMethod = mediaViewClass.getMethod("setNativeAd", new Class[] { nativeClass });
            this.playMethod = mediaViewClass.getMethod("play");
            this.stopMethod = mediaViewClass.getMethod("stop");
            this.muteMethod = mediaViewClass.getMethod("mute");
            this.unmuteMethod = mediaViewClass.getMethod("unmute");
            this.isMuteMethod = mediaViewClass.getMethod("isMute");
            this.setAutoplayMethod = mediaViewClass.getMethod("setAutoplay", new Class[] { boolean.class });
            this.setFullScreenModeMethod =
                    mediaViewClass.getMethod("setFullScreenMode", new Class[] { NativeAd.FullScreenMode.class });
            this.isFullScreenMethod = mediaViewClass.getMethod("isFullScreen");
            this.setTouchListenerMethod = mediaViewClass.getMethod("setTouchListener", new Class[] { View.OnTouchListener.class });
            this.onWindowVisibilityChangedMethod = mediaViewClass.getMethod("onWindowVisibilityChanged", new Class[] { int.class });
            this.destroyMethod = mediaViewClass.getMethod("destroy");
            return true;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public synchronized void setNativeAd(final Object object) {
        if (this.setNativeAdMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("SET_NATIVE_AD") {
                @Override
                public void run() {
                    setNativeAd(object);
                }
            });
        } else {
            try {
                this.setNativeAdMethod.invoke(this.mediaView, object);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void play() {
        if (this.playMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("PLAYBACK_CONTROL") {
                @Override
                public void run() {
                    play();
                }
            });
        } else {
            try {
                this.playMethod.invoke(this.mediaView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void stop() {
        if (this.stopMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("PLAYBACK_CONTROL") {
                @Override
                public void run() {
                    stop();
                }
            });
        } else {
            try {
                this.stopMethod.invoke(this.mediaView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void mute() {
        if (this.muteMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("VOLUME_CONTROL") {
                @Override
                public void run() {
                    mute();
                }
            });
        } else {
            try {
                this.muteMethod.invoke(this.mediaView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void unmute() {
        if (this.unmuteMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("VOLUME_CONTROL") {
                @Override
                public void run() {
                    unmute();
                }
            });
        } else {
            try {
                this.unmuteMethod.invoke(this.mediaView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized boolean isMute() {
        try {
            if (this.isMuteMethod != null) {
                Object object = this.isMuteMethod.invoke(this.mediaView);
                return (Boolean) object;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return true;
    }

    public synchronized void setAutoplay(final boolean autoplay) {
        if (this.setAutoplayMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("SET_AUTOPLAY") {
                @Override
                public void run() {
                    setAutoplay(autoplay);
                }
            });
        } else {
            try {
                this.setAutoplayMethod.invoke(this.mediaView, autoplay);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void setFullScreenMode(final NativeAd.FullScreenMode fullScreenMode) {
        if (this.setFullScreenModeMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("SET_FULLSCREEN_MODE") {
                @Override
                public void run() {
                    setFullScreenMode(fullScreenMode);
                }
            });
        } else {
            try {
                this.setFullScreenModeMethod.invoke(this.mediaView, fullScreenMode);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized boolean isFullScreen() {
        try {
            if (this.isFullScreenMethod != null) {
                Object object = this.isFullScreenMethod.invoke(this.mediaView);
                return (Boolean) object;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public synchronized void setTouchListener(final View.OnTouchListener onTouchListener) {
        if (this.setTouchListenerMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("SET_TOUCH_LISTENER") {
                @Override
                public void run() {
                    setTouchListener(onTouchListener);
                }
            });
        } else {
            try {
                this.setTouchListenerMethod.invoke(this.mediaView, onTouchListener);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void onWindowVisibilityChanged(final int visibility) {
        if (this.onWindowVisibilityChangedMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask("ON_WINDOW_VISIBILITY_CHANGED") {
                @Override
                public void run() {
                    onWindowVisibilityChanged(visibility);
                }
            });
        } else {
            try {
                this.onWindowVisibilityChangedMethod.invoke(this.mediaView, visibility);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public synchronized void destroy() {
        if (this.destroyMethod == null) {
            addPendingTask(new SdkLoader.DeferredTask() {
                @Override
                public void run() {
                    destroy();
                }
            });
        } else {
            try {
                this.destroyMethod.invoke(this.mediaView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
