/*
 * Ten constants naming a session state, from INIT through USED.
 */
package co.qualezo.badge_sdk.core.internal;

public enum SessionState {
    INIT, PROCESSING, CONNECTED, DISCONNECTED, TIMED_OUT, CANCELED, CANCEL, DEACTIVATING, DEACTIVATED, USED
}
