// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.handler;

import com.telmerex.mobile.sdk.core.SdkContext;
import com.telmerex.mobile.sdk.protocol.FileRecord;

import java.util.List;

/**
 * Stores the backend's catalogue and the device's deployed files in the SdkContext.
 */
public class DataHandler extends BackendHandler {
    public DataHandler(SdkContext context) {
        super(context);
    }

    public void deliver(List<FileRecord> catalogue, List<FileRecord> files) {
        context.setSynced(catalogue, files);
    }
}
