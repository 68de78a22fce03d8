package com.instabug.library.internal.crossplatform

/**
 * Model holding the available core feature flags
 *
 * @property isW3CExternalTraceIdEnabled indicates whether the W3C external trace id feature is enabled or not
 * @property isAttachingGeneratedHeaderEnabled indicates whether attaching generated headers is enabled
 * @property isAttachingCapturedHeaderEnabled indicates whether attaching captured headers is enabled
 */
data class CoreFeaturesState(
    val isW3CExternalTraceIdEnabled: Boolean,
    val isAttachingGeneratedHeaderEnabled: Boolean,
    val isAttachingCapturedHeaderEnabled: Boolean
)
