// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.handler;

import com.telmerex.mobile.sdk.core.SdkContext;

/**
 * Keeps the device's backend session in the SdkContext.
 */
public class SessionHandler extends BackendHandler {
    public SessionHandler(SdkContext context) {
        super(context);
    }

    public void sessionOpened(String sessionId) {
        context.setSessionId(sessionId);
    }

    public void sessionClosed() {
        context.setSessionId(null);
    }
}
