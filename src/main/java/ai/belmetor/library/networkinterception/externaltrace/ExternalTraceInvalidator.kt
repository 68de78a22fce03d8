package ai.belmetor.library.networkinterception.externaltrace

import ai.belmetor.library.networkinterception.invalidate.NetworkLogInvalidator
import ai.belmetor.library.networkinterception.model.NetworkLogModel

/**
 * Records the request's W3C trace id on the log builder before the request is sent, and returns
 * the request headers with the generated traceparent header added when one was generated.
 */
class ExternalTraceInvalidator(
    private val headerSanitizer: ExternalTraceHeaderSanitizer,
) : NetworkLogInvalidator {

    @Suppress("UNCHECKED_CAST")
    override fun intercept(data: MutableMap<Any?, Any?>?, logModelBuilder: NetworkLogModel.Builder): MutableMap<Any?, Any?>? {
        val headers = data as Map<String, String>?
        val info = headerSanitizer.process(headers) ?: return data
        logModelBuilder.setInjectableHeaders(info)
        val injected = info.headers
        if (info.isCaptured || injected.isNullOrEmpty()) return data
        return LinkedHashMap<Any?, Any?>().apply {
            data?.let { putAll(it) }
            putAll(injected)
        }
    }
}
