@file:JvmName("PlainTextExt")

package ai.belmetor.library.networkinterception.util

import ai.belmetor.library.networkinterception.delegate.Utf8Decoder

/**
 * Feeds one byte to the decoder; false only when it completes a non-printable code point.
 */
fun Utf8Decoder.isPlainText(byte: Byte): Boolean = ByteValidityChecker.isByteValid(this, byte)

/**
 * Feeds len bytes from off to the decoder; false at the first completed non-printable code point.
 */
fun Utf8Decoder.isPlainText(buf: ByteArray, off: Int, len: Int): Boolean =
    ByteValidityChecker.allBytesValid(this, buf, off, len)
