// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.model;

/**
 * Transport of a reader connection.
 */
public enum ConnectionType {
    BLE_CENTRAL,
    BLE_PERIPHERAL,
    HCE,
    LC
}
