// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.protocol;

/**
 * Location filter of the backend protocol; no caller sets one.
 */
public class LocationFilter {
}
