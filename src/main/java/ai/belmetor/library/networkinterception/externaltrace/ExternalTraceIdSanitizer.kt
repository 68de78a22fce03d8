package ai.belmetor.library.networkinterception.externaltrace

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.sanitize.Sanitizer

/**
 * Keeps on a log only the W3C trace id data the configuration allows: none while W3C external
 * trace ids are disabled, and captured or generated ids only while attaching them is enabled.
 * A log that was not through the invalidator gets the id captured from its request headers.
 */
class ExternalTraceIdSanitizer(
    private val configurationProvider: IBGNetworkInterceptionConfigurationProvider,
    private val sanitizer: ExternalTraceHeaderSanitizer,
) : Sanitizer<NetworkLogModel.Builder> {

    override fun sanitize(value: NetworkLogModel.Builder): NetworkLogModel.Builder {
        if (!configurationProvider.isW3CNetworkExternalTraceIdEnabled) {
            value.setInjectableHeaders(null)
            return value
        }
        val info = value.injectableHeaders
            ?: sanitizer.capture(value.requestBuilder?.headers)
            ?: return value
        val kept = if (info.isCaptured) {
            info.takeIf { configurationProvider.isAttachingCapturedW3CExternalTraceIdEnabled }
        } else {
            info.takeIf { configurationProvider.isAttachingGeneratedW3CExternalTraceIdEnabled }
        }
        value.setInjectableHeaders(kept)
        return value
    }
}
