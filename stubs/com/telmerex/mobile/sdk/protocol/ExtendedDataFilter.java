// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.protocol;

/**
 * One key/value condition of an extended location filter.
 */
public record ExtendedDataFilter(String key, String value) {
}
