// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * The radio interfaces a reader can reach this device on.
 */
public enum RfInterface {
    NFC_HCE(1),
    BLE_PERIPHERAL(2),
    BLE_CENTRAL(3);

    private final int value;

    RfInterface(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
