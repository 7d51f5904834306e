/*
 * Computes SHA-1, SHA-256 or SHA-512 digests of strings, byte arrays or files and returns them as
 * hex text through toHexString. String input becomes bytes and goes through hashBytes, while files
 * are read in 8 KB chunks rather than loaded whole. Every call gets its own MessageDigest
 * instance, so calls share no digest state.
 */
package co.qualezo.badge_sdk.core.internal

import co.qualezo.badge_sdk.shared.helper.toHexString
import java.io.File
import java.security.MessageDigest

object HashUtil {
    fun sha1(input: String) = hashString("SHA-1", input)
    fun sha256(input: String) = hashString("SHA-256", input)
    fun sha512(input: String) = hashString("SHA-512", input)
    fun sha1(input: ByteArray) = hashBytes("SHA-1", input)
    fun sha256(input: ByteArray) = hashBytes("SHA-256", input)
    fun sha512(input: ByteArray) = hashBytes("SHA-512", input)
    fun sha1(input: File) = hashFile("SHA-1", input)
    fun sha256(input: File) = hashFile("SHA-256", input)
    fun sha512(input: File) = hashFile("SHA-512", input)

    fun hashString(type: String, input: String): String {
        // Kotlin's toByteArray encodes as UTF-8 here, so the same text always gives the same
        // digest.
        return hashBytes(type, input.toByteArray())
    }

    fun hashFile(type: String, input: File): String {
        val digest = MessageDigest.getInstance(type)
        return input.inputStream().use { fis ->
            val buffer = ByteArray(8 * 1024)
            // The sequence ends when read returns -1, and each read's count limits update to the
            // bytes filled that time, so a short final chunk adds no leftover data from the
            // previous read.
            generateSequence {
                when (val bytesRead = fis.read(buffer)) {
                    -1 -> null
                    else -> bytesRead
                }
            }.forEach { bytesRead -> digest.update(buffer, 0, bytesRead) }
            digest.digest().toHexString()
        }
    }

    fun hashBytes(type: String, input: ByteArray): String {
        return MessageDigest.getInstance(type).run {
            update(input)
            digest().toHexString()
        }
    }
}
