// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * Whether readers address this device by its mobile app or by its LC projects.
 */
public enum AddressingMode {
    MOBILE_APP,
    LC_PROJECT
}
