// Stand-in for the torrobex ad SDK's AdProxy: the base of the ad bridges (a ModuleProxy for an ad).
package com.torrobex.sdk.bridge;

public abstract class AdProxy extends ModuleProxy {
}
