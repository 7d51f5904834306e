/*
 * Holds the string names of file parameters as internal constants, readable only inside this
 * module.
 */
package co.qualezo.badge_sdk.credential_providers.telmerex

/**
 * Some values equal TelmerexFileMetadata keys, e.g. a2aCustomerId and a2aRegistrationKey.
 */
internal object TelmerexFileParameter {
    internal const val VCP_IS_CONFIG_FLAG = "a2aConfigVcp"
    internal const val VCP_IS_RESET_FLAG = "a2aResetVcp"
    internal const val VCP_USER_DEVICE_ID = "a2aUserDeviceId"
    internal const val VCP_CUSTOMER_ID = "a2aCustomerId"

    internal const val VCP_TELMEREX_COMPANY_IDS = "a2aLegicCompanyIds"

    internal const val TELMEREX_CONNECT_REGISTRATION_KEY = "a2aRegistrationKey"
    internal const val LEGICGO_REGISTRATION_KEY = "registrationKey"
    /**
     * TelmerexFileMetadata's NORSEMAN_REGISTRATION_KEY and LEGICGO_REGISTRATION_KEY both take this
     * value.
     */
    internal const val NORSEMAN_REGISTRATION_KEY = "MACRegistrationKey"
}
