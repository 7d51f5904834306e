// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.listener;

import com.telmerex.mobile.sdk.api.types.RfInterface;

/**
 * LC messages added by a reader.
 */
public interface LcMessageEventListener extends BaseEventListener {
    void readerAddedLcMessageEvent(int messageNumber, RfInterface rfInterface);
}
