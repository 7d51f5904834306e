// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.protocol;

/**
 * Push service as the backend protocol names it.
 */
public enum MessagingType {
    NONE,
    FCM,
    GCM
}
