// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.model;

/**
 * Errors of the reader connection layer.
 */
public enum ErrorCode {
    LC_SERVICE0_QUEUE_FULL,
    LC_MESSAGE_QUEUE_FULL,
    GENERAL_ERROR
}
