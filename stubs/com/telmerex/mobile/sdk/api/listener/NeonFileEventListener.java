// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.listener;

import com.telmerex.mobile.sdk.api.types.NeonFile;
import com.telmerex.mobile.sdk.api.types.SdkStatus;

/**
 * Results of neon file requests and changes of deployed files.
 */
public interface NeonFileEventListener extends BaseEventListener {
    void backendRequestAddNeonFileDoneEvent(SdkStatus status);

    void backendRequestRemoveNeonFileDoneEvent(SdkStatus status);

    void backendNeonFileChangedEvent(NeonFile file);
}
