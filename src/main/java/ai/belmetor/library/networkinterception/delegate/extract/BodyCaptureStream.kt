package ai.belmetor.library.networkinterception.delegate.extract

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.networkinterception.delegate.Utf8Decoder
import ai.belmetor.library.networkinterception.util.isPlainText
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.constructErrorMessage
import ai.belmetor.library.util.extenstions.logDebug
import java.io.ByteArrayOutputStream

/**
 * Body [OutputStream] used to capture body with size limits, plain text validation, etc.
 * Keeps track of the written bytes and stops writing to underlying [ByteArrayOutputStream] if
 * [maxBytes] is reached or not plain text, but still counts the bytes written.
 */
class BodyCaptureStream(
    private val maxCaptureSize: Int,
    val maxBytes: Long,
    private val plainTextChecker: Utf8Decoder,
) : ByteArrayOutputStream() {

    /**
     * Counts every byte offered in a valid range, stored or dropped, so it can exceed the stored
     * count.
     */
    var writtenCount: Long = 0L
        private set

    /**
     * `true` when the size limit has been hit and further writes are ignored.
     */
    var isLimitReached: Boolean = false
        private set

    /**
     * Indicates whether the content written so far is plain text.
     * Once a non-plain-text byte is detected, this will be `false` and subsequent writes are dropped.
     */
    var isPlainText: Boolean = true
        private set

    private var mark: Long? = null

    /**
     * Example: maxBytes 100, writtenCount 98 and n 3 give 101, which exceeds the limit.
     */
    private fun wouldExceedLimit(n: Int) = writtenCount + n > maxBytes

    /**
     * Decide if we should actually store this byte based on plain-text and maxBytes.
     * We still track writtenCount at the call-site regardless.
     */
    private fun acceptByte(b: Int): Boolean {
        if (isLimitReached) return false

        if (!isPlainText) return false

        // Hitting the limit discards everything stored and the flag is never cleared, so the
        // capture ends up empty rather than truncated.
        if (wouldExceedLimit(1)) {
            isLimitReached = true
            reset()
            return false
        }

        // Bytes are checked only while writtenCount is at most maxCaptureSize.
        if (writtenCount > maxCaptureSize) {
            // Past the validation window no further plain-text checks are made
            return isPlainText
        }

        isPlainText = plainTextChecker.isPlainText(b.toByte())

        // isPlainText stays false from here on, so later writes are dropped but still counted.
        if (!isPlainText) {
            reset()
            "Body is not plain text, skipping body collection".logDebug()
        }
        return isPlainText
    }

    /**
     * Empty or out-of-bounds ranges fail here and are then neither stored nor counted, instead of
     * throwing.
     */
    private fun isValidRange(
        buf: ByteArray,
        off: Int,
        len: Int,
    ) = (off >= 0) && (off < buf.size) && (len > 0) && (off + len <= buf.size)

    /**
     * Decide if we should actually store this range based on plain-text and maxBytes.
     * We still track writtenCount at the call-site regardless.
     */
    private fun acceptBytes(
        buf: ByteArray,
        off: Int,
        len: Int,
    ): Boolean {
        if (isLimitReached) return false

        if (!isPlainText) return false

        if (wouldExceedLimit(len)) {
            isLimitReached = true
            reset()
            return false
        }

        if (writtenCount > maxCaptureSize) {
            // Past the validation window no further plain-text checks are made
            return isPlainText
        }

        // Only the part inside the window is checked: maxCaptureSize 1000, writtenCount 990, len
        // 50 checks 10 bytes; with none remaining the range passes.
        val remainingInStorage = maxCaptureSize - writtenCount
        val ok = remainingInStorage.takeIf { it > 0L }?.let { remaining ->
            plainTextChecker.isPlainText(buf, off, minOf(remaining.toInt(), len))
        } ?: true
        isPlainText = ok
        if (!isPlainText) {
            reset()
            "Body is not plain text, skipping body collection".logDebug()
        }
        return isPlainText
    }

    /**
     * Mark current position so we can rewind later (like BufferedInputStream).
     */
    fun markPosition() {
        // The mark records writtenCount, not the stored byte count.
        mark = writtenCount
    }

    fun resetToMark() {
        runCatching {
            mark?.let { m ->
                val targetSize = m.toInt()
                writtenCount = m
                // Stored bytes may be fewer than writtenCount after dropped writes, so truncate
                // only when the mark lies within them.
                if (targetSize <= count) {
                    count = targetSize
                }
                mark = null
            } ?: run {
                this.reset() // ByteArrayOutputStream#reset()
                writtenCount = 0L
            }
        }.onFailure { throwable ->
            val errorMsg = null.constructErrorMessage(throwable)
            InstabugCore.reportError(throwable, errorMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, throwable)
        }
    }

    fun clearMark() {
        mark = null
    }

    override fun write(b: Int) {
        runCatching {
            if (acceptByte(b)) {
                super.write(b)
            }
            // Always count; only store if allowed
            writtenCount += 1
        }.onFailure { throwable ->
            val errorMsg = null.constructErrorMessage(throwable)
            InstabugCore.reportError(throwable, errorMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, throwable)
        }
    }

    override fun write(buf: ByteArray) {
        write(buf, 0, buf.size)
    }

    override fun write(
        buf: ByteArray,
        off: Int,
        len: Int,
    ) {
        runCatching {
            if (isValidRange(buf, off, len)) {
                if (acceptBytes(buf, off, len)) {
                    super.write(buf, off, len)
                }
                // Always count; only store if allowed
                writtenCount += len
            }
        }.onFailure { throwable ->
            val errorMsg = null.constructErrorMessage(throwable)
            InstabugCore.reportError(throwable, errorMsg)
            BelmetorSDKLogger.e("BELMETOR-Core", errorMsg, throwable)
        }
    }
}
