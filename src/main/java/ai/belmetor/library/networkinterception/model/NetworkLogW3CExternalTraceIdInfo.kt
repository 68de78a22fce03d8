package ai.belmetor.library.networkinterception.model

/**
 * Model which holds parsed found externalTraceId in native format
 * that could be used with W3C compatible models.
 */
data class NetworkLogW3CExternalTraceIdInfo(
    val isCaptured: Boolean,
    val pid: Long? = null,
    val timestampSeconds: Long? = null,
    val fullyGeneratedId: String? = null,
    val syncableGeneratedTraceId: String? = null,
    val syncableCapturedTraceId: String? = null,
    val headers: Map<String, String>? = null,
)
