package ai.belmetor.library.networkinterception.externaltrace

import ai.belmetor.library.networkinterception.model.NetworkLogW3CExternalTraceIdInfo
import java.util.concurrent.TimeUnit

/**
 * Generates a new W3C trace id for a request that does not carry one, together with the header
 * to inject.
 */
class ExternalTraceIdGenerator(
    private val randomizer: ExternalTraceIdRandomizer,
    private val idFormatter: ExternalTraceIdFormatter,
) {

    fun generate(): NetworkLogW3CExternalTraceIdInfo {
        val pid = randomizer.nextPid()
        val timestampSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val headerValue = idFormatter.headerValue(timestampSeconds, pid)
        return NetworkLogW3CExternalTraceIdInfo(
            isCaptured = false,
            pid = pid,
            timestampSeconds = timestampSeconds,
            fullyGeneratedId = headerValue,
            syncableGeneratedTraceId = idFormatter.syncableId(timestampSeconds, pid),
            headers = mapOf(ExternalTraceIdFormatter.HEADER_NAME to headerValue),
        )
    }
}
