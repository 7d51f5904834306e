/*
 * Declares the account operations: login, password reset, registration, vouchers, sub-account
 * selection, credentials and devices. Every method except getCredentialDevices returns Unit, so
 * callers receive outcomes through the BadgeAccountEventListener given to setListener. The
 * credentials and devices properties expose the current lists, and refreshCredentials and
 * refreshDevices request updated ones.
 */
package co.qualezo.badge_sdk.shared.account

import co.qualezo.badge_sdk.shared.model.BadgeCredential
import co.qualezo.badge_sdk.shared.model.BadgeCredentialRecipientPayload
import co.qualezo.badge_sdk.shared.model.BadgeDevice
import java.util.UUID

interface BadgeAccountInterface {
    fun login()

    fun newLogin(email: String, password: String)

    fun logout()

    fun setListener(listener: BadgeAccountEventListener)

    fun initPasswordReset(email: String)

    fun finalizePasswordReset(token: String, newPassword: String)

    fun initRegistration(email: String, selfRegistrationToken: String)

    /**
     * The token is nullable here, unlike in initRegistration.
     */
    fun checkRegistrationDetails(selfRegistrationToken: String?)

    fun finalizeRegistration(password: String)

    fun confirmRegistration(email: String, otp: String)

    fun checkVoucher(voucherCode: String)

    fun redeemVoucher(voucherCode: String)

    fun selectSubAccount(customerId: UUID)

    fun updateSubAccountName(name: String)

    /**
     * The image is passed as a Base64 string together with its content type.
     */
    fun updateSubAccountImage(imageBase64: String, contentType: String)

    fun refreshCredentials()

    val credentials: List<BadgeCredential>
    /**
     * devicesIds are the UUIDs of the devices to assign the new credential to, and the recipient
     * may be null.
     */
    fun addCredential(nameOnCard: String, recipient: BadgeCredentialRecipientPayload?, devicesIds: List<UUID>)

    fun updateCredentialDevices(credentialId: UUID, devicesIds: List<UUID>)

    fun getCredentialDevices(credentialId: UUID): List<BadgeDevice>

    fun refreshDevices()

    val devices: List<BadgeDevice>

    fun addDevice(device: BadgeDevice)

    fun removeDevice(deviceId: UUID)

    /**
     * The color is passed as a plain String.
     */
    fun customiseDevice(deviceId: UUID, name: String, color: String)
}
