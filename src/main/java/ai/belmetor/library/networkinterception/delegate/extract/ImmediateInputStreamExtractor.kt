package ai.belmetor.library.networkinterception.delegate.extract

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.delegate.validate.BodyTextConverter
import ai.belmetor.library.sanitize.Validator
import ai.belmetor.library.util.extenstions.logDebug
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import unnamed.BinaryInvokable
import java.io.InputStream

/**
 * Reads an [InputStream] immediately, passes its body text (or null) and total size to the invoker,
 * then closes the stream.
 */
internal class ImmediateInputStreamExtractor(
    private val maxSize: Int,
    private val configProvider: IBGNetworkInterceptionConfigurationProvider,
    private val validator: Validator<ByteArray>,
) : Extractor<InputStream, InputStream?> {

    private val maxAllowedBodySize: Long
        get() = configProvider.v2MaxAllowedBodySizeBytes

    override fun extractStream(
        stream: InputStream,
        invoker: Function2<Any?, Any?, Any?>,
    ): InputStream? {
        // use closes the stream once extraction ends, even when reading fails, so callers cannot
        // read it again.
        stream.use { inputStream ->
            runCatching {
                // available() only counts bytes readable without blocking, so the size limit is
                // checked against that estimate.
                val isExceedingMaxSize = inputStream.available() > maxAllowedBodySize
                if (!isExceedingMaxSize) {
                    val contentBuffer = inputStream.readAvailableBytes()
                    // add remaining data that we still haven't read to the total size
                    val bodySize = contentBuffer.size + inputStream.available()
                    if (validator.isValid(contentBuffer)) {
                        // Create a padded buffer to account for remaining data
                        val paddedBuffer = contentBuffer.copyPadded(bodySize)
                        // Fill remaining space with remaining data
                        inputStream.fillBuffer(paddedBuffer, contentBuffer.size)
                        val body = String(paddedBuffer)

                        invoker(body, bodySize.toLong())
                    } else {
                        "Body is not plain text, skipping body collection".logDebug()
                        invoker(null, bodySize.toLong())
                    }
                } else {
                    // The body is not read; the invoker gets text built from the limit together
                    // with the available size.
                    invoker(BodyTextConverter.sizeLimitMessage(maxAllowedBodySize), inputStream.available().toLong())
                }
            }.runOrLogAndReport(
                message = "ImmediateInputStreamExtractor: Failed to extract Body input stream",
            )
        }

        // Always null; the stream is consumed and closed here.
        return null
    }

    // Read available bytes up to maxSize
    private fun InputStream.readAvailableBytes() =
        ByteArray(minOf(maxSize, available())).also { buffer ->
            read(buffer, 0, buffer.size)
        }

    // Fill remaining buffer space with available data recursively if needed
    private fun InputStream.fillBuffer(
        buffer: ByteArray,
        currentIndex: Int,
        attempts: Int = MAX_BUFFER_FILL_ATTEMPTS,
    ) {
        val remainingBytes = available()
        when {
            // Stops when nothing is available, the buffer is full, remaining bytes would overflow
            // it, or attempts run out; unfilled space stays zero.
            remainingBytes <= 0 || currentIndex >= buffer.size || buffer.size < currentIndex + remainingBytes || attempts <= 0 -> {
                return
            }

            else -> {
                val bytesRead = read(buffer, currentIndex, remainingBytes)
                fillBuffer(buffer, currentIndex + bytesRead, attempts - 1)
            }
        }
    }

    // Create a new buffer with padding to fit total size
    private fun ByteArray.copyPadded(totalSize: Int) =
        ByteArray(totalSize).also { newArray ->
            for (i in newArray.indices) {
                newArray[i] = if (i < size) this[i] else 0
            }
        }

    fun extract(
        input: Any,
        invoker: BinaryInvokable,
    ): Any? {
        // Non-stream input makes this cast throw ClassCastException.
        return extractStream(input as InputStream) { body, size -> invoker.invoke(body, size) }
    }

    companion object {

        private const val MAX_BUFFER_FILL_ATTEMPTS = 5
    }
}
