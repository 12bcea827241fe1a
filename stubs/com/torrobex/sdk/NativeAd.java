// Stand-in for the torrobex ad SDK's NativeAd: no ad service here; a load reports "no fill" to the
// listener, so the ad has no title, body or video, and its media view shows nothing.
package com.torrobex.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class NativeAd implements Ad {

    private AdListener listener;
    private boolean autoControlVolume = true;

    public NativeAd(Context context, String placement) {
    }

    @Override
    public int getAdId() {
        return 0;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setIsAutoControllVolume(boolean enabled) {
        this.autoControlVolume = enabled;
    }

    public void loadAd(long timeout) {
        AdLoadFailure.report(this, listener);
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    /** An ad image (icon or cover) as the SDK core hands it over. */
    public static class Image {
    }

    /** How the media view goes full screen. */
    public enum FullScreenMode {
    }

    /** The view that plays a native ad's media. */
    public static class MediaView extends FrameLayout {

        private NativeAd nativeAd;
        private boolean playing;

        public MediaView(Context context) {
            super(context);
        }

        public void setNativeAd(NativeAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        public void play() {
            playing = nativeAd != null && nativeAd.hasVideoContent();
        }

        public void stop() {
            playing = false;
        }

        public void destroy() {
            playing = false;
            nativeAd = null;
        }
    }
}
