// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.core;

import com.telmerex.mobile.sdk.model.SdkError;

/**
 * Makes SdkErrors.
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static SdkError create(ErrorCode code, String message, Throwable cause) {
        return new SdkError(code, message == null ? code.getDescription() : message, cause);
    }
}
