// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * A reader seen while scanning; this replacement does not scan, so none is ever made.
 */
public final class ReaderFoundReport {
}
