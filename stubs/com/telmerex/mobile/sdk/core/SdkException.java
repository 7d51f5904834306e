// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.core;

import com.telmerex.mobile.sdk.model.SdkError;

/**
 * Failure inside the SDK's backend engine, with its SdkError.
 */
public class SdkException extends Exception {
    private final SdkError error;

    public SdkException(SdkError error) {
        super(error.getMessage(), error.getCause());
        this.error = error;
    }

    public SdkError getError() {
        return error;
    }
}
