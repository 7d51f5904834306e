// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A neon file: either a request definition offered by the backend (no file id) or a file deployed
 * to this device. The SDK hands out one live object per file, so its state, active and default
 * flags always show the SDK's current view. Two objects are equal when they name the same file
 * (file id, definition name and project).
 */
public class NeonFile {
    private final byte[] fileId;
    private final String fileDefinitionName;
    private final long lcProjectId;
    private final String displayName;
    private final String description;
    private final Map<String, NeonFileMetaValue> metaData;
    private final Collection<RfInterface> sdkActiveRfInterfaces;
    private NeonFileState fileState;
    private boolean activated;
    private boolean lcProjectDefault;
    private boolean mobileAppDefault;

    /**
     * Made by the SDK only. sdkActiveRfInterfaces is the SDK's live set of active interfaces.
     */
    public NeonFile(byte[] fileId, String fileDefinitionName, long lcProjectId, NeonFileState fileState,
                    String displayName, String description, Map<String, NeonFileMetaValue> metaData,
                    Collection<RfInterface> sdkActiveRfInterfaces) {
        this.fileId = fileId == null ? new byte[0] : fileId.clone();
        this.fileDefinitionName = fileDefinitionName;
        this.lcProjectId = lcProjectId;
        this.fileState = fileState;
        this.displayName = displayName == null ? "" : displayName;
        this.description = description == null ? "" : description;
        this.metaData = new LinkedHashMap<>(metaData);
        this.sdkActiveRfInterfaces = sdkActiveRfInterfaces;
    }

    /**
     * Empty for a request definition.
     */
    public byte[] getFileId() {
        return fileId.clone();
    }

    public boolean hasFileId() {
        return fileId.length > 0;
    }

    public long getLcProjectId() {
        return lcProjectId;
    }

    public boolean hasFileDefinitionName() {
        return fileDefinitionName != null && !fileDefinitionName.isEmpty();
    }

    public String getFileDefinitionName() {
        return fileDefinitionName;
    }

    public synchronized NeonFileState getFileState() {
        return fileState;
    }

    public synchronized boolean isActivated() {
        return activated;
    }

    public boolean hasMetaDataValue(String key) {
        return metaData.containsKey(key);
    }

    public String getMetaDataStringValue(String key) {
        NeonFileMetaValue value = metaData.get(key);
        return value == null ? null : value.getStringValue();
    }

    public String getMetaDataBase64BinaryValue(String key) {
        NeonFileMetaValue value = metaData.get(key);
        return value == null ? null : value.getBase64binaryValue();
    }

    public Map<String, NeonFileMetaValue> getMetaData() {
        return Collections.unmodifiableMap(metaData);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The files of this replacement carry no icon, so this is empty.
     */
    public String getIconData() {
        return "";
    }

    /**
     * A file holds a virtual card (VCP) when its metadata names a VCP customer.
     */
    public boolean containsVcp() {
        return metaData.containsKey("a2aCustomerId");
    }

    /**
     * The interfaces a reader can read this file on: the SDK's active ones while it is activated.
     */
    public synchronized List<RfInterface> getActiveRfInterfaces() {
        return activated ? new ArrayList<>(sdkActiveRfInterfaces) : new ArrayList<>();
    }

    public synchronized boolean isMobileAppDefault() {
        return mobileAppDefault;
    }

    public synchronized boolean isLcProjectDefault() {
        return lcProjectDefault;
    }

    /**
     * SDK-internal: state changes made by the SDK manager.
     */
    public synchronized void setFileState(NeonFileState fileState) {
        this.fileState = fileState;
    }

    /**
     * SDK-internal.
     */
    public synchronized void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * SDK-internal.
     */
    public synchronized void setDefault(NeonFileDefaultMode mode, boolean active) {
        if (mode == NeonFileDefaultMode.LC_PROJECT_DEFAULT) {
            lcProjectDefault = active;
        } else {
            mobileAppDefault = active;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof NeonFile)) return false;
        NeonFile other = (NeonFile) object;
        return lcProjectId == other.lcProjectId && Arrays.equals(fileId, other.fileId)
                && Objects.equals(fileDefinitionName, other.fileDefinitionName);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Arrays.hashCode(fileId) + Long.hashCode(lcProjectId)) + Objects.hashCode(fileDefinitionName);
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        for (byte b : fileId) {
            hex.append(String.format("%02x", b));
        }
        return "NeonFile[" + fileDefinitionName + ", id " + hex + ", project " + lcProjectId + ", " + getFileState() + "]";
    }
}
