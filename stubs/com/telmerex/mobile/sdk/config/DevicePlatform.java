// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.config;

/**
 * Platform of this device, as the notification parameters name it.
 */
public enum DevicePlatform {
    ANDROID,
    IOS
}
