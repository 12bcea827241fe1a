// Stand-in for the torrobex ad SDK's SdkConfig: the SDK's development switch.
package com.torrobex.sdk.config;

public class SdkConfig {

    public static boolean developMode = false;
}
