// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * How the backend delivers the registration token.
 */
public enum LcConfirmationMethod {
    SMS,
    EMAIL,
    NONE
}
