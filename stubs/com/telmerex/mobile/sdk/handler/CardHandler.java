// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.handler;

import com.telmerex.mobile.sdk.core.SdkContext;

/**
 * Handler for card data (this replacement deploys no card images).
 */
public class CardHandler extends BackendHandler {
    public CardHandler(SdkContext context) {
        super(context);
    }
}
