// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.lc.state;

/**
 * State of a reader session: ready (no reader), file_selected (reader selected this device), wait_password (a password request waits for the app).
 */
public enum LcState {
    eLC_State_ready,
    eLC_State_file_selected,
    eLC_State_wait_password
}
