/*
 * Abstract serializable raw file, with its type fixed at construction and free-form details.
 */
package co.qualezo.badge_sdk.shared.credentials

import java.io.Serializable

abstract class BadgeRawFile(val fileType: FileType): Serializable
{
	enum class FileType()
	{
		TELMEREX
	}

	abstract val id: String
	abstract val isActivated: Boolean
	abstract val details: Map<String, Any>
}
