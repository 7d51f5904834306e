// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * Result of an SDK operation, handed to listeners and carried by SdkException.
 */
public final class SdkStatus {
    private final StatusError error;
    private final StatusReason reason;

    public SdkStatus(StatusError error, StatusReason reason) {
        this.error = error;
        this.reason = reason;
    }

    public static SdkStatus success() {
        return new SdkStatus(StatusError.OK, new StatusReason(0, "OK"));
    }

    public boolean isSuccess() {
        return error == StatusError.OK;
    }

    public StatusError getError() {
        return error;
    }

    public StatusReason getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "SdkStatus[" + error + ", " + reason + "]";
    }
}
