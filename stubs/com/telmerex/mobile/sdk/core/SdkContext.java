// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.core;

import com.telmerex.mobile.sdk.protocol.FileRecord;
import com.telmerex.mobile.sdk.protocol.FileRequest;
import com.telmerex.mobile.sdk.settings.NotificationParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * The device side state the backend handlers share with the SDK manager: the backend session,
 * the device data, the requests waiting for the next synchronisation and the catalogue and
 * deployed files the backend delivered last.
 */
public class SdkContext {
    private final NotificationParameters notificationParameters;
    private final List<FileRequest> outbox = new ArrayList<>();
    private String sessionId;
    private List<FileRecord> catalogue = new ArrayList<>();
    private List<FileRecord> files = new ArrayList<>();

    public SdkContext(NotificationParameters notificationParameters) {
        this.notificationParameters = notificationParameters;
    }

    public NotificationParameters getNotificationParameters() {
        return notificationParameters;
    }

    /**
     * Null while the device is not registered.
     */
    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Locations are selected within the device's session.
     */
    public synchronized String getLocationSessionId() {
        return sessionId;
    }

    public synchronized void queueRequest(FileRequest request) {
        outbox.add(request);
    }

    public synchronized List<FileRequest> takeRequests() {
        List<FileRequest> taken = new ArrayList<>(outbox);
        outbox.clear();
        return taken;
    }

    public synchronized void setSynced(List<FileRecord> catalogue, List<FileRecord> files) {
        this.catalogue = new ArrayList<>(catalogue);
        this.files = new ArrayList<>(files);
    }

    public synchronized List<FileRecord> getCatalogue() {
        return new ArrayList<>(catalogue);
    }

    public synchronized List<FileRecord> getFiles() {
        return new ArrayList<>(files);
    }
}
