// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.listener;

import com.telmerex.mobile.sdk.api.types.SdkStatus;

/**
 * Backend registration and synchronisation results, delivered on the main looper.
 */
public interface BackendEventListener extends BaseEventListener {
    void backendRegistrationInitializedEvent(SdkStatus sdkStatus);

    void backendRegistrationFinishedEvent(SdkStatus sdkStatus);

    void backendUnregisteredEvent(SdkStatus sdkStatus);

    void backendSynchronizeStartEvent();

    void backendSynchronizeDoneEvent(SdkStatus sdkStatus);
}
