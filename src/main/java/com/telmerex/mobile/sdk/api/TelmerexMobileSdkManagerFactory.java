/*
 * Static entry point that returns the SDK manager built by SdkBootstrap from the given Android
 * Context, passing on any SdkException.
 */
package com.telmerex.mobile.sdk.api;

import android.content.Context;

import com.telmerex.mobile.sdk.core.SdkBootstrap;
import com.telmerex.mobile.sdk.api.exception.SdkException;

// entry point for the SDK
public class TelmerexMobileSdkManagerFactory
{
    public static TelmerexMobileSdkManager getInstance(Context context)
            throws SdkException
    {
        return SdkBootstrap.create(context);
    }
}
