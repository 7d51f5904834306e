// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * Outcome class of an SdkStatus.
 */
public enum StatusError {
    OK(0),
    SDK_ERROR(1),
    BACKEND_ERROR(2);

    private final int value;

    StatusError(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
