/*
 * Callback contract that receives the results of the account operations declared in
 * BadgeAccountInterface, registered through its setListener. Most operations report through a pair
 * of callbacks: a success callback carrying the resulting model object, and a failed callback
 * carrying a nullable BadgeErrorData. Implementations must therefore handle failures that arrive
 * with no error details. A few callbacks signal a required next step instead of a result: password
 * required, confirmation required, registration available and device sync needed.
 */
package co.qualezo.badge_sdk.shared.account

import co.qualezo.badge_sdk.shared.model.BadgeAccount
import co.qualezo.badge_sdk.shared.model.BadgeAccountPartner
import co.qualezo.badge_sdk.shared.model.BadgeCredential
import co.qualezo.badge_sdk.shared.model.BadgeDevice
import co.qualezo.badge_sdk.shared.model.BadgeErrorData
import co.qualezo.badge_sdk.shared.model.BadgeSubAccount
import co.qualezo.badge_sdk.shared.model.BadgeVoucher
import java.util.UUID

interface BadgeAccountEventListener {
    fun accountLoginSuccess(account: BadgeAccount)

    fun accountLoginFailed(error: BadgeErrorData?)

    fun accountPasswordResetLinkSent()

    fun accountPasswordResetFailed(error: BadgeErrorData?)

    fun accountPasswordResetSuccess()

    fun accountPasswordRequired()

    fun accountConfirmationRequired()

    /**
     * The partner is nullable, so registration can be reported as available without any partner
     * data.
     */
    fun accountRegistrationAvailable(partner: BadgeAccountPartner?)

    fun accountRegistrationFinished(account: BadgeAccount)

    fun accountRegistrationFailed(error: BadgeErrorData?)

    fun accountVoucherCheckSuccess(voucher: BadgeVoucher)

    fun accountVoucherCheckFailed(error: BadgeErrorData?)

    /**
     * Besides the voucher, this also hands over the sub-account that is active after redemption.
     */
    fun accountVoucherRedeemed(voucher: BadgeVoucher, activeAccount: BadgeSubAccount)

    fun accountVoucherRedeemFailed(error: BadgeErrorData?)

    fun accountUpdated(activeAccount: BadgeSubAccount)

    fun accountUpdateFailed(error: BadgeErrorData?)

    fun accountDevicesUpdated(devices: List<BadgeDevice>)

    fun accountDevicesUpdateFailed(error: BadgeErrorData?)

    fun accountCredentialsUpdated(credentials: List<BadgeCredential>)

    fun accountCredentialsUpdateFailed(error: BadgeErrorData?)

    fun accountDeviceAdded(device: BadgeDevice)

    fun accountDeviceAddFailed(error: BadgeErrorData?)

    fun accountDeviceCustomised(device: BadgeDevice)

    fun accountDeviceCustomiseFailed(error: BadgeErrorData?)

    /**
     * Carries the device together with the allowlist identifier strings to sync to it.
     */
    fun accountDeviceSyncNeeded(device: BadgeDevice, allowlistIdentifiers: List<String>)

    fun accountCredentialCreated(credential: BadgeCredential, credentialDevices: List<BadgeDevice>)

    fun accountCredentialCreateFailed(error: BadgeErrorData?)

    /**
     * Unlike accountCredentialCreated, this passes only the credential's UUID rather than the full
     * BadgeCredential.
     */
    fun accountCredentialUpdated(credentialId: UUID, credentialDevices: List<BadgeDevice>)

    fun accountCredentialUpdateFailed(error: BadgeErrorData?)
}
