/*
 * Builds the JSONObject for one network log entry from a NetworkLogModel; map returns null instead
 * of throwing if building fails, handing the exception to getOrLogAndReport. The toJson extension
 * writes the top-level fields, then calls addRequestFields and addResponseFields only when request
 * or response is non-null. Both bodies go through parseBody, so text that parses as a JSON object
 * is nested as an object and anything else is kept as a string. Every key comes from the private
 * LogKeys object.
 */
package ai.belmetor.library.networkinterception.model.map

import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.gql.model.GqlNetworkLogResponseModel
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.JsonExtKt
import org.json.JSONObject

internal class NetworkLogJsonMapper : Mapper<NetworkLogModel, JSONObject?> {
    override fun map(model: NetworkLogModel): JSONObject? {
        return runCatching {
            model.toJson()
        }.getOrLogAndReport(null, "Failed to parse Network Log to JSON:", true)
    }

    fun NetworkLogModel.toJson(): JSONObject {
        return JSONObject().apply {
            put(LogKeys.URL, url)
            // The start timestamp is stored as a string, not as a number.
            put(LogKeys.DATE, startTimestampMs.toString())
            put(LogKeys.RESPONSE_TIME, durationMus / 1000)
            put(LogKeys.USER_MODIFIED, userModified)
            put(LogKeys.LOG_SOURCE, ClientIdHasher.hash(clientId))
            request?.also {
                addRequestFields(it)
            }
            response?.also {
                addResponseFields(it)
            }
        }
    }

    private fun JSONObject.addRequestFields(request: NetworkLogRequestModel) {
        put(LogKeys.REQUEST_METHOD, request.method)
        request.headers?.let { headers ->
            JsonExtKt.toJsonObject(headers)?.also { jsonHeaders ->
                request.contentLength?.also { jsonHeaders.put(LogKeys.CONTENT_LENGTH, it.toLong()) }
                put(LogKeys.REQUEST_HEADERS, jsonHeaders)
            }
        }
        request.body?.also { requestBody ->
            requestBody.parseBody()?.also { parsedBody ->
                put(LogKeys.REQUEST_BODY, parsedBody)
            }
        }
    }

    private fun String.parseBody(): Any? =
        runCatching {
            // Only a JSON object parses here: a body such as "[1,2]" or plain text makes
            // JSONObject throw, and the original string is returned unchanged.
            JSONObject(this)
        }.getOrElse { toString() }

    private fun JSONObject.addResponseFields(response: NetworkLogResponseModel) {
        with(response) {
            put(LogKeys.RESPONSE_CODE, responseCode)
            // GQL responses reporting errors with a 2xx status are marked as partial success.
            if (this is GqlNetworkLogResponseModel && isServerError() && responseCode in 200..299) {
                // For example, status 204 with isServerError() true gets partial_success, while
                // status 500 with the same errors does not.
                put(LogKeys.PARTIAL_SUCCESS, true)
            }
            headers?.let { headers ->
                JsonExtKt.toJsonObject(headers)?.also { jsonHeaders ->
                    put(LogKeys.RESPONSE_HEADERS, jsonHeaders)
                }
            }
            // A client-side throwable outranks both the error message and the body: its message,
            // or the class's simple name when the message is null, becomes the response, and the
            // return leaves addResponseFields so nothing later is written.
            clientSideThrowable?.also { throwable ->
                put(LogKeys.RESPONSE_BODY, throwable.message ?: throwable.javaClass.simpleName)
                return
            }
            // This is reached only without a throwable, and it likewise replaces any response
            // body.
            clientSideErrorMessage?.also {
                put(LogKeys.RESPONSE_BODY, it)
                return
            }

            body?.let { responseBody ->
                responseBody.parseBody()?.also { parsedBody ->
                    put(LogKeys.RESPONSE_BODY, parsedBody)
                }
            }
        }
    }

    private companion object {
        object LogKeys {
            const val URL = "url"
            const val REQUEST_METHOD = "method"
            const val REQUEST_BODY = "request"
            const val REQUEST_HEADERS = "headers"
            const val RESPONSE_BODY = "response"
            const val RESPONSE_CODE = "status"
            const val RESPONSE_HEADERS = "response_headers"
            const val RESPONSE_TIME = "response_time"
            const val DATE = "date"
            const val USER_MODIFIED = "user_modified"
            const val CONTENT_LENGTH = "Content-Length"
            const val LOG_SOURCE = "log_source"
            const val PARTIAL_SUCCESS = "partial_success"
        }
    }
}
