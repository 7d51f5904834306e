// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.core;

import android.content.Context;

import com.telmerex.mobile.sdk.api.TelmerexMobileSdkManager;
import com.telmerex.mobile.sdk.api.exception.SdkException;
import com.telmerex.mobile.sdk.api.types.SdkStatus;
import com.telmerex.mobile.sdk.api.types.StatusError;
import com.telmerex.mobile.sdk.api.types.StatusReason;

/**
 * Makes the one SDK manager of the process. A process has one application context; when a new
 * one appears (as in each Robolectric test) the manager of the old one is dropped and a fresh
 * manager is made, as after a process start.
 */
public final class SdkBootstrap {
    private static MobileSdkManager instance;

    private SdkBootstrap() {
    }

    public static synchronized TelmerexMobileSdkManager create(Context context) throws SdkException {
        if (context == null) {
            ErrorCode code = ErrorCode.INVALID_ARGUMENT;
            throw new SdkException(new SdkStatus(StatusError.SDK_ERROR, new StatusReason(code.getCode(), "No context")));
        }
        Context application = context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (instance == null || instance.getContext() != application) {
            instance = new MobileSdkManager(application);
        }
        return instance;
    }
}
