// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * Push service of the push token handed to the SDK.
 */
public enum PushType {
    FCM,
    GCM
}
