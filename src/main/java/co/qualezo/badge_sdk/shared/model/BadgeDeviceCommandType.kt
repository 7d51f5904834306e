/*
 * Lists the commands a badge device accepts. BadgeDeviceCommand sends the constant's name, so a
 * renamed constant makes valueOf throw on parcels carrying the old name.
 */
package co.qualezo.badge_sdk.shared.model

enum class BadgeDeviceCommandType {
    FACTORY_RESET,
    ANNOUNCE,
    DISCONNECT,
    SET_TIME,
    GET_TIME,
    ALLOWLIST_CLEAR,
    ALLOWLIST_ADD_ENTRY,
    ALLOWLIST_REMOVE_ENTRY,
    ALLOWLIST_SET,
    BLOCKLIST_CLEAR,
    BLOCKLIST_ADD_ENTRY,
    BLOCKLIST_REMOVE_ENTRY,
    BLOCKLIST_SET,
    SET_BLE_RANGE,
    GET_BLE_RANGE,
    OPEN,
    ACCESS,
    SET_OFFICE_MODE_STATUS,
    GET_OFFICE_MODE_STATUS,
    SET_LOCKDOWN_MODE_STATUS,
    GET_LOCKDOWN_MODE_STATUS
}
