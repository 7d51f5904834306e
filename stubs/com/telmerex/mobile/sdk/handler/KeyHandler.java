// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.handler;

import com.telmerex.mobile.sdk.core.SdkContext;

/**
 * Handler for file keys (this replacement's files carry none).
 */
public class KeyHandler extends BackendHandler {
    public KeyHandler(SdkContext context) {
        super(context);
    }
}
