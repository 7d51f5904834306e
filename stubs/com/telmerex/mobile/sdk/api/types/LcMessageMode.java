// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * Addressee of an LC message (no caller sends one in this project).
 */
public enum LcMessageMode {
    MOBILE_APP,
    LC_PROJECT
}
