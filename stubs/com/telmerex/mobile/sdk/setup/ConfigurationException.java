// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.setup;

import com.telmerex.mobile.sdk.model.SdkError;

/**
 * The backend engine's configuration is missing or invalid.
 */
public class ConfigurationException extends Exception {
    private final SdkError error;

    public ConfigurationException(SdkError error) {
        super(error.getMessage(), error.getCause());
        this.error = error;
    }

    public SdkError getError() {
        return error;
    }
}
