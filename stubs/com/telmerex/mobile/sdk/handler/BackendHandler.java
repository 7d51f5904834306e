// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.handler;

import com.telmerex.mobile.sdk.core.SdkContext;

/**
 * A handler the backend engine hands its results to; each one writes them into the SdkContext.
 */
public abstract class BackendHandler {
    protected final SdkContext context;

    protected BackendHandler(SdkContext context) {
        this.context = context;
    }
}
