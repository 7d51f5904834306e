/*
 * Adds a per-account request for admin files to the loop ready operations.
 */
package co.qualezo.badge_sdk.shared.loop_ready

import co.qualezo.badge_sdk.shared.model.BadgeAccount

interface BadgeLoopReadyHelperInterface: BadgeLoopReadyInterface {
	fun requestNecessaryAdminFiles(account: BadgeAccount)
}
