// Stand-in for the torrobex ad SDK's Ad: an ad the listener is told about.
package com.torrobex.sdk;

public interface Ad {

    int getAdId();
}
