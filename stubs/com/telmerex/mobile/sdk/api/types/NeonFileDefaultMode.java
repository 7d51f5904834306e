// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * Scopes in which a file can be the default one.
 */
public enum NeonFileDefaultMode {
    LC_PROJECT_DEFAULT(1),
    MOBILE_APP_DEFAULT(2);

    private final int value;

    NeonFileDefaultMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
