// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * Radio state reported by rfInterfaceChangeEvent.
 */
public enum RfInterfaceState {
    HARDWARE_ENABLED,
    HARDWARE_DISABLED
}
