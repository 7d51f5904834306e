// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * Security category of the device; no caller in this project reads one, so it has no constants.
 */
public enum SecurityCategory {
}
