// Stand-in for the torrobex ad SDK's AdListener: what happens to an ad.
package com.torrobex.sdk;

public interface AdListener extends __AdListener {

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onAdImpression(Ad ad);

    void onAdMute(Ad ad);

    void onAdUnmute(Ad ad);

    void onVideoStart(Ad ad);

    void onVideoProgress(Ad ad, int current, int total);

    void onVideoEnd(Ad ad);

    void onError(Ad ad, AdError error);
}
