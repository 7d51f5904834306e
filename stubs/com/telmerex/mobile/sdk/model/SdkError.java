// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.model;

import com.telmerex.mobile.sdk.core.ErrorCode;

/**
 * An error inside the SDK: its code, a message and the cause if any.
 */
public class SdkError {
    private final ErrorCode code;
    private final String message;
    private final Throwable cause;

    public SdkError(ErrorCode code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return code + " (" + code.getCode() + "): " + message;
    }
}
