/*
 * Represents an HTTP 429 failure that carries the rate-limit period.
 */
package ai.belmetor.library.networkv2

import org.json.JSONObject

internal data class RateLimitedException constructor(
    val period: Int,
) : RequestException(429, "") {
    companion object {
        const val RATE_LIMIT_REACHED = "You've reached the maximum number of requests in %s. You can read more about our rate limiting policy at this link: https://docs.sdk.example/docs/rate-limits"

        @JvmStatic
        fun fromResponse(response: String?): RateLimitedException {
            // The period comes from the "period" key of the JSON response; a null response or a
            // missing key gives 0, while non-JSON text makes JSONObject throw.
            return RateLimitedException(response?.let { JSONObject(response).optInt("period", 0) } ?: 0)
        }
    }
}
