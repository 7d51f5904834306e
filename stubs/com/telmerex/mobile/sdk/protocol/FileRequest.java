// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.protocol;

import java.util.Map;

/**
 * A device's request, sent with the next synchronisation: deploy a file from the request
 * definition (definitionName, projectId) with parameters, or, with removeFileId, remove a file.
 */
public record FileRequest(String definitionName, long projectId, Map<String, String> parameters, byte[] removeFileId) {
}
