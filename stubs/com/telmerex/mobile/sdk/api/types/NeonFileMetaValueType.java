// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * Type of a metadata value (the constant names are what the callers use).
 */
public enum NeonFileMetaValueType {
    stringValue,
    longValue,
    base64Value
}
