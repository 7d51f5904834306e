// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.config;

/**
 * Push service as configured in the notification parameters.
 */
public enum PushType {
    FCM,
    GCM
}
