package ai.belmetor.library.networkinterception.externaltrace

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.model.NetworkLogW3CExternalTraceIdInfo

/**
 * Reads the W3C trace id of a request from its headers. A request that already carries a
 * traceparent header gets a captured info; otherwise, when generation is enabled, a new id is
 * generated together with the header to inject. Null when W3C external trace ids are disabled.
 */
class ExternalTraceHeaderSanitizer(
    private val configurationProvider: IBGNetworkInterceptionConfigurationProvider,
    private val idGenerator: ExternalTraceIdGenerator,
    private val idFormatter: ExternalTraceIdFormatter = ExternalTraceIdFormatter(),
) {

    fun process(headers: Map<String, String>?): NetworkLogW3CExternalTraceIdInfo? {
        if (!configurationProvider.isW3CNetworkExternalTraceIdEnabled) return null
        return capture(headers) ?: idGenerator.generate()
    }

    /** The info of a traceparent header already on the request, or null when there is none. */
    fun capture(headers: Map<String, String>?): NetworkLogW3CExternalTraceIdInfo? {
        if (!configurationProvider.isW3CNetworkExternalTraceIdEnabled) return null
        val value = headers?.entries
            ?.firstOrNull { it.key.equals(ExternalTraceIdFormatter.HEADER_NAME, ignoreCase = true) }
            ?.value ?: return null
        return NetworkLogW3CExternalTraceIdInfo(
            isCaptured = true,
            syncableCapturedTraceId = idFormatter.syncableIdOf(value),
        )
    }
}
