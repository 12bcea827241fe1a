// Stand-in for the torrobex ad SDK's DisplayAd (banner ad): no ad service here; a load reports
// "no fill" to the listener and the ad's view stays empty.
package com.torrobex.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class DisplayAd implements Ad {

    private final FrameLayout view;
    private AdListener listener;
    private boolean autoplay;
    private boolean playing;

    public DisplayAd(Context context, String placement) {
        this.view = new FrameLayout(context);
    }

    @Override
    public int getAdId() {
        return 0;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setWidth(int width) {
        view.setMinimumWidth(width);
    }

    public void loadAd(long timeout) {
        AdLoadFailure.report(this, listener);
    }

    public void play() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public View getView() {
        return view;
    }

    public void destroy() {
        playing = false;
        listener = null;
    }
}
