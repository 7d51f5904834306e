// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.aidl;

// Implemented by the HCE handler: the SDK's answers to the reader.
interface IHceResponseCallback {
    void onMessage(String message);
    void onResponse(in byte[] data);
}
