// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.protocol;

import com.telmerex.mobile.sdk.api.types.NeonFileMetaValue;

import java.util.Map;

/**
 * A file as the backend describes it: a request definition of its catalogue (fileId null) or a
 * file deployed to a device.
 */
public record FileRecord(byte[] fileId, String definitionName, long projectId, String displayName,
                         String description, Map<String, NeonFileMetaValue> metaData) {
}
