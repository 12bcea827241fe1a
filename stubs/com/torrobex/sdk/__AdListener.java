// Stand-in for the torrobex ad SDK's __AdListener: the listener type the SDK core is handed.
package com.torrobex.sdk;

public interface __AdListener {
}
