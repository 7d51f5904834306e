// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * A named value sent with a file request; the backend stores it as a string metadata value of
 * the deployed file.
 */
public final class NeonFileParameter {
    private final String id;
    private final String value;

    public NeonFileParameter(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
