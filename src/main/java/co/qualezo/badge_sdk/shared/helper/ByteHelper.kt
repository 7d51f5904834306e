/*
 * Reads and writes big-endian integers, strings and raw bytes at given offsets in byte arrays, and
 * converts between bytes, hex and Base64. Readers copy a field of `size` bytes into a zero-padded
 * buffer of the target width and read it in ByteBuffer's default big-endian order. Writers store
 * the low `size` bytes of a Long, most significant first. The append helpers return new arrays,
 * and one variant adds a one-byte length prefix.
 */
package co.qualezo.badge_sdk.shared.helper

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Base64

/**
 * The field is placed at the end of a targetSize array, so the leading bytes stay zero: 01 02 with
 * size 2 and target 4 gives 00 00 01 02, which reads as 258. The copy throws if size exceeds
 * targetSize or if from + size runs past the array.
 */
internal fun ByteArray.zeroPrefixedByteBuffer(from: Int, size: Int, targetSize: Int): ByteBuffer{
    val tmp = ByteArray(size = targetSize)
    val data = this.copyOfRange(fromIndex = from, toIndex = from + size)
    data.copyInto(destination = tmp, destinationOffset = targetSize - size, startIndex = 0, endIndex = size)
    val b = ByteBuffer.allocate(targetSize)
    b.put(tmp)
    (b as Buffer).flip()
    return b
}

internal fun ByteArray.toUInt64(from: Int, size: Int = 8): ULong {
    return zeroPrefixedByteBuffer(from = from, size = size, targetSize = 8).long.toULong()
}

/**
 * Short fields are zero-padded, not sign-extended, so the signed readers return a positive value.
 * For example, a single byte FF read here, or by toInt32 or toInt16, gives 255, not -1.
 */
internal fun ByteArray.toInt64(from: Int, size: Int = 8): Long {
    return zeroPrefixedByteBuffer(from = from, size = size, targetSize = 8).long
}

internal fun ByteArray.toUInt32(from: Int, size: Int = 4): UInt{
    return zeroPrefixedByteBuffer(from = from, size = size, targetSize = 4).int.toUInt()
}

internal fun ByteArray.toInt32(from: Int, size: Int = 4): Int {
    return zeroPrefixedByteBuffer(from = from, size = size, targetSize = 4).int
}

internal fun ByteArray.toInt(from: Int, size: Int): Int {
    return toInt32(from = from, size = size)
}

internal fun ByteArray.toUInt16(from: Int, size: Int = 2): UShort{
    return zeroPrefixedByteBuffer(from = from, size = size, targetSize = 2).short.toUShort()
}

internal fun ByteArray.toInt16(from: Int, size: Int = 2): Short{
    return zeroPrefixedByteBuffer(from = from, size = size, targetSize = 2).short
}

internal fun ByteArray.toUInt8(from: Int): UByte{
    return this[from].toUByte()
}

internal fun ByteArray.toString(from: Int, size: Int, charset: Charset = Charsets.UTF_8): String{
    val data = this.sliceArray(from until (from + size))
    return String(data, charset)
}

/**
 * The slice throws if from + size runs past the array.
 */
internal fun ByteArray.toHexString(from: Int, size: Int): String {
    return this.sliceArray(from until (from + size)).toHexString()
}

internal fun ByteArray.toHexString(separator: String = ""): String {
    // A negative byte is formatted as its unsigned value, so -1 becomes "ff"; each byte always
    // gives two lowercase digits.
    return joinToString(separator = separator) { eachByte -> "%02x".format(eachByte) }
}

internal fun ByteArray.toBase64(): String {
    return Base64.getEncoder().encodeToString(this)
}

internal fun String.decodeBase64(): ByteArray {
    return Base64.getDecoder().decode(this)
}

/**
 * Bytes are taken least significant first and then reversed into big-endian order. Bits above size
 * bytes are dropped: 0x1234 with size 1 writes 34. The copy throws if to + size runs past the
 * array.
 */
internal fun ByteArray.putLong(value: Long, to: Int, size: Int){
    val tmp = ByteArray(size)
    for (i in 0 until size) tmp[i] = (value shr (i * 8)).toByte()
    tmp.reversed().toByteArray().copyInto(this, to)
}

internal fun ByteArray.putInt64(value: Long, to: Int, size: Int = 8) {
    putLong(value = value, to = to, size = size)
}

internal fun ByteArray.putUInt32(value: UInt, to: Int, size: Int = 4) {
    putLong(value = value.toLong(), to = to, size = size)
}

internal fun ByteArray.putInt32(value: Int, to: Int, size: Int = 4) {
    putLong(value = value.toLong(), to = to, size = size)
}

internal fun ByteArray.putUInt16(value: UShort, to: Int, size: Int = 2) {
    putLong(value = value.toLong(), to = to, size = size)
}

internal fun ByteArray.putInt16(value: Short, to: Int, size: Int = 2) {
    putLong(value = value.toLong(), to = to, size = size)
}

internal fun ByteArray.putInt(value: Int, to: Int, size: Int) {
    putLong(value = value.toLong(), to = to, size = size)
}

internal fun ByteArray.putUInt8(value: UByte, to: Int) {
    this[to] = value.toByte()
}

internal fun ByteArray.putBytes(value: ByteArray, to: Int) {
    value.copyInto(this, to)
}

internal fun ByteArray.appendBytes(value: ByteArray): ByteArray {
    val tmp = this.copyOf(newSize = this.size + value.size)
    tmp.putBytes(value = value, to = this.size)
    return tmp
}

internal fun ByteArray.appendBytesWithLength(value: ByteArray): ByteArray {
    // The length is stored in one byte, so it can be at most 255.
    if(value.size > 255) throw IndexOutOfBoundsException("Cannot append bytes longer than 255")
    val tmp = this.copyOf(newSize = this.size + 1 + value.size)
    tmp.putInt(value = value.size, to = this.size, size = 1)
    tmp.putBytes(value = value, to = this.size + 1)
    return tmp
}

internal fun ByteArray.appendStringWithLength(value: String, charset: Charset = Charsets.UTF_8): ByteArray{
    return appendBytesWithLength(value = value.toByteArray(charset = charset))
}

internal fun String.decodeHex(): ByteArray {
    // An odd-length string gets a leading zero, so "abc" becomes 0a bc; a non-hex character throws
    // NumberFormatException.
    return padStart(this.length + this.length % 2, '0').chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()
}

/**
 * Gives the shortest big-endian bytes with no fixed width: 258 gives 01 02, and 0 gives a single
 * 00.
 */
internal fun ULong.toBytes(): ByteArray{
    return toString(16).decodeHex()
}
