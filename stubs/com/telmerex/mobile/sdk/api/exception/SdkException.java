// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.exception;

import com.telmerex.mobile.sdk.api.types.SdkStatus;

/**
 * Failure of an SDK call, with the failed status.
 */
public class SdkException extends Exception {
    private final SdkStatus status;

    public SdkException(SdkStatus status) {
        super(status.getReason().getErrorDescription());
        this.status = status;
    }

    public SdkStatus getStatus() {
        return status;
    }
}
