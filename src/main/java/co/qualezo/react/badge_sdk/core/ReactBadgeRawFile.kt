/*
 * Wraps a raw badge file received from React as the shared BadgeRawFile type, returning the id and
 * activation flag given to the constructor.
 */
package co.qualezo.react.badge_sdk.core

import co.qualezo.badge_sdk.shared.credentials.BadgeRawFile

class ReactBadgeRawFile(
    _fileType: BadgeRawFile.FileType,
    private val _id: String,
    private val _isActivated: Boolean
) : BadgeRawFile(_fileType) {

    override val id: String
        get() = _id

    override val isActivated: Boolean
        get() = _isActivated

    /**
     * Always an empty map, so no extra details travel with this file.
     */
    override val details: Map<String, Any>
        get() = mapOf()

    override fun toString(): String {
        return "ReactRawBadgeFile(id=$id" +
                ", fileType=$fileType" +
                ", isActivated=$isActivated" +
                ")"
    }
}
