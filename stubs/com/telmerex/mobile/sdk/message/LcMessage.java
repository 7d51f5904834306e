// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.message;

/**
 * An LC message of a reader session; the readers of this replacement send none.
 */
public class LcMessage {
}
