/*
 * Pairs an OkHttp event's integer id with its TimeCapture.
 */
package ai.belmetor.library.networkinterception.okhttp.model

import ai.belmetor.library.model.TimeCapture

internal data class OkHttpEvent(
    val id: Int,
    val timeCapture: TimeCapture,
)
