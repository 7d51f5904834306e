// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.handler;

import android.util.Log;

import com.telmerex.mobile.sdk.core.SdkContext;
import com.telmerex.mobile.sdk.protocol.FileRequest;

import java.util.List;

/**
 * Carries the device's queued requests to the backend, and the backend's registration token to
 * the user. The SMS or e-mail is a log line in its place (tag TelmerexBackend):
 * "SMS to phone#123: registration token 123456".
 */
public class TransportHandler extends BackendHandler {
    public static final String TAG = "TelmerexBackend";

    public TransportHandler(SdkContext context) {
        super(context);
    }

    public List<FileRequest> takeRequests() {
        return context.takeRequests();
    }

    public void deliverToken(String userId, String channel, String token) {
        Log.i(TAG, channel + " to " + userId + ": registration token " + token);
    }
}
