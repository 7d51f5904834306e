package co.qualezo.badge_sdk.credential_providers.telmerex.internal

import co.qualezo.badge_sdk.credential_providers.telmerex.badgeFileId
import com.telmerex.mobile.sdk.api.types.NeonFile

// Badge id: file definition name followed by the badge file id.
internal fun NeonFile.toBadgeId(): String =
    "$fileDefinitionName:${badgeFileId()}"
