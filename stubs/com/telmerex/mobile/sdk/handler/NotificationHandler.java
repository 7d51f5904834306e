// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.handler;

import com.telmerex.mobile.sdk.core.SdkContext;

/**
 * Handler for push notifications (this replacement sends none).
 */
public class NotificationHandler extends BackendHandler {
    public NotificationHandler(SdkContext context) {
        super(context);
    }
}
