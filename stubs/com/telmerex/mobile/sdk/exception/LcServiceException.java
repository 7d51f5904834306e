// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.exception;

/**
 * Failure of the reader (LC) service.
 */
public class LcServiceException extends Exception {
    public LcServiceException(String message) {
        super(message);
    }
}
