/*
 * Collects constant string keys for badge file metadata, plus a public prefix for connect-request
 * file names. The object is internal, so only this module reads its keys. Both registration keys
 * take their value from TelmerexFileParameter, so changing it there changes them too.
 */
package co.qualezo.badge_sdk.credential_providers.telmerex

/**
 * Top-level const, seen from Java as a static field of TelmerexFileMetadataKt.
 */
const val TELMEREX_CONNECT_REQUEST_FILE_NAME_PREFIX = "any2any_request"

internal object TelmerexFileMetadata {
    internal const val BADGE_TITLE = "a2aTitle"
    internal const val BADGE_USAGE_MODE = "a2aUsageMode"
    internal const val BADGE_EXPIRATION_DATE = "a2aExpiresAt"
    internal const val BADGE_IMAGE = "a2aImage"

    internal const val LEGICGO_PROVIDER_FLAG = "a2aTelmerexGo"
    internal const val LEGICGO_REGISTRATION_KEY = TelmerexFileParameter.NORSEMAN_REGISTRATION_KEY
    internal const val NORSEMAN_REGISTRATION_KEY = TelmerexFileParameter.NORSEMAN_REGISTRATION_KEY
    internal const val LOOP_READY_FLAG = "a2aLoopReady"

    internal const val TELMEREX_CONNECT_PROVIDER_FLAG = "a2aLegicConnect"
    /**
     * Same text as TelmerexFileParameter.TELMEREX_CONNECT_REGISTRATION_KEY.
     */
    internal const val TELMEREX_CONNECT_REGISTRATION_KEY = "a2aRegistrationKey"
    internal const val BADGE_IMAGE_URL = "a2aImageUrl"

    /**
     * The value equals TelmerexFileParameter.VCP_CUSTOMER_ID, so both name one entry.
     */
    internal const val VCP_CUSTOMER_ID = "a2aCustomerId"
    /**
     * Singular, unlike TelmerexFileParameter.VCP_TELMEREX_COMPANY_IDS, which ends in Ids.
     */
    internal const val VCP_TELMEREX_COMPANY_ID = "a2aLegicCompanyId"
    internal const val VCP_PARTNER_ID = "a2aPartnerId"
    internal const val VCP_IS_B2C_FLAG = "a2aB2C"
    internal const val VCP_RESET_TARGET_CHIP_IDS = "a2aTargetChipIds"
}
