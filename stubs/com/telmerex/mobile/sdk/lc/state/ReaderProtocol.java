// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.lc.state;

/**
 * Protocol a reader speaks; the HCE reader of this replacement sends one message per segment.
 */
public enum ReaderProtocol {
    HCE_SEGMENTS
}
