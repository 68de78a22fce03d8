/*
 * Holds one captured network request and response, with a log source tag that only this module can
 * change.
 */
package ai.belmetor.library.logging.listeners.networklogs

data class NetworkLogSnapshot(
    var url: String?,
    var requestHeaders: Map<String, Any>?,
    var requestBody: String?,
    var responseHeaders: Map<String, Any>?,
    var response: String?,
    val responseCode: Int,
) {
    /**
     * Because it is declared in the body, equals, hashCode, copy and toString ignore it; it stays
     * -1 unless the secondary constructor sets it.
     */
    var logSource = -1
        internal set

    constructor(
        url: String?,
        requestHeaders: Map<String, Any>?,
        requestBody: String?,
        responseHeaders: Map<String, Any>?,
        response: String?,
        responseCode: Int,
        logSource: Int,
    ) : this(url, requestHeaders, requestBody, responseHeaders, response, responseCode) {
        this.logSource = logSource
    }
}
