// Stand-in for the torrobex ad SDK's InterstitialAd: only its listener type is used (by the bridge).
package com.torrobex.sdk;

public class InterstitialAd {

    public interface __InterstitialAdListener extends __AdListener {
    }
}
