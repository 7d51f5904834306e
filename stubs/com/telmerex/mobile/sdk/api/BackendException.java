// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api;

import com.telmerex.mobile.sdk.model.SdkError;

/**
 * Failure of a Backend call, with the SdkError behind it.
 */
public class BackendException extends Exception {
    private final SdkError error;

    public BackendException(SdkError error) {
        this(error, error.getCause());
    }

    public BackendException(SdkError error, Throwable cause) {
        super(error.getMessage(), cause);
        this.error = error;
    }

    public SdkError getError() {
        return error;
    }
}
