// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.connection;

import com.telmerex.mobile.sdk.model.ErrorCode;

/**
 * Failure of a reader connection.
 */
public class ConnectionException extends Exception {
    public ConnectionException(ErrorCode errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
