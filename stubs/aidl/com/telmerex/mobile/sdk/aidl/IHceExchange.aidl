// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.aidl;

import com.telmerex.mobile.sdk.aidl.IHceResponseCallback;
import com.telmerex.mobile.sdk.aidl.IHceStatusCallback;

// Exchange between NfcHceHandler (APDUs) and the SDK, served by NfcHceExchange.
interface IHceExchange {
    void registerStatusCallback(IHceStatusCallback statusCallback);
    void unregisterStatusCallback(IHceStatusCallback statusCallback);
    void registerResponseCallback(IHceResponseCallback responseCallback);
    void unregisterResponseCallback(IHceResponseCallback responseCallback);
    void startSession(long incrementCounter, byte keyIndex, in byte[] sessionData);
    boolean processSegment(long incrementCounter, byte keyId, String sessionId, in byte[] sessionData);
    void deactivate(int reason);
    void sendResponse(in byte[] data);
}
