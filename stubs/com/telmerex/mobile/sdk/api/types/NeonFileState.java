// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * Life cycle of a neon file: request definitions are AVAILABLE (REQUESTED while a request waits for the next synchronisation, REJECTED if the backend refused it); deployed files are DEPLOYED until the backend removes them (REMOVED).
 */
public enum NeonFileState {
    AVAILABLE(1),
    REQUESTED(2),
    REJECTED(3),
    DEPLOY_IN_PROGRESS(4),
    DEPLOYED(5),
    REMOVED(6);

    private final int value;

    NeonFileState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
