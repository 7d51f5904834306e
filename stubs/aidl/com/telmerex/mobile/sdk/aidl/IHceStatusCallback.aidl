// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.aidl;

// Implemented by the SDK: the reader session as the HCE handler sees it.
interface IHceStatusCallback {
    void onSessionStart(long incrementCounter, byte keyIndex, in byte[] sessionData);
    void onSegment(long incrementCounter, byte keyId, String sessionId, in byte[] sessionData);
    void onDeactivated(int reason);
    void disable();
}
