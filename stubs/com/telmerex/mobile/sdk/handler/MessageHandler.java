// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.handler;

/**
 * Counts the reader messages handled in the current reader session.
 */
public class MessageHandler {
    private int handled;

    public synchronized int next() {
        return ++handled;
    }

    public synchronized void reset() {
        handled = 0;
    }
}
