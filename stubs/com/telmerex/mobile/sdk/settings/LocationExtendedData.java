// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.settings;

/**
 * One key/value item of extended location data.
 */
public class LocationExtendedData {
    private final String key;
    private final String value;

    public LocationExtendedData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
