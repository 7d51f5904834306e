// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.listener;

/**
 * Marker of every SDK listener kind, so one call can unregister a listener from all of them.
 */
public interface BaseEventListener {
}
