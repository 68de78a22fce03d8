package ai.belmetor.library.networkinterception.externaltrace

/**
 * Formats generated ids in the W3C trace context format:
 * traceparent = "00-" + 32 hex trace id + "-" + 16 hex parent id + "-01".
 * The trace id carries the timestamp in seconds and the random pid; the parent id is the pid.
 */
class ExternalTraceIdFormatter {

    fun traceId(timestampSeconds: Long, pid: Long): String =
        String.format("%016x%016x", timestampSeconds, pid)

    fun parentId(pid: Long): String = String.format("%016x", pid)

    /** The part synced with the backend: trace id and parent id, without version and flags. */
    fun syncableId(timestampSeconds: Long, pid: Long): String =
        "${traceId(timestampSeconds, pid)}-${parentId(pid)}"

    /** The full header value sent with the request. */
    fun headerValue(timestampSeconds: Long, pid: Long): String =
        "$VERSION-${syncableId(timestampSeconds, pid)}-$FLAGS_SAMPLED"

    /**
     * The syncable part of a captured traceparent value, or null when the value is not in the
     * version-traceid-parentid-flags form.
     */
    fun syncableIdOf(headerValue: String): String? {
        val parts = headerValue.trim().split('-')
        if (parts.size != 4 || parts[1].length != 32 || parts[2].length != 16) return null
        return "${parts[1]}-${parts[2]}"
    }

    companion object {
        const val HEADER_NAME = "traceparent"
        private const val VERSION = "00"
        private const val FLAGS_SAMPLED = "01"
    }
}
