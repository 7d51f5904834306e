// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.model;

/**
 * Encryption of a queued reader message.
 */
public enum MessageEncryption {
    PLAIN,
    ENCRYPTED_MACED_FILE_KEYS
}
