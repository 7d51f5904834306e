// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.core;

/**
 * Error codes of the SDK, reported as the reason code of a failed SdkStatus.
 */
public enum ErrorCode {
    GENERAL_ERROR(49000, "General error"),
    NOT_REGISTERED(49001, "Device is not registered with the backend"),
    INVALID_TOKEN(49002, "Registration token is unknown or used"),
    UNKNOWN_FILE_DEFINITION(49003, "No such file definition"),
    FILE_NOT_AVAILABLE(49004, "File definition has a request in progress"),
    UNKNOWN_FILE(49005, "No such deployed file"),
    NOT_STARTED(49006, "SDK is not started"),
    INTERFACE_NOT_AVAILABLE(49007, "RF interface is not supported or not enabled"),
    NO_READER_REQUEST(49008, "No reader waits for an answer"),
    INVALID_CONFIGURATION(49009, "Invalid configuration"),
    INVALID_ARGUMENT(49010, "Invalid argument");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
