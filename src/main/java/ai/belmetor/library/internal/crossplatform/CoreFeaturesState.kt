/*
 * Immutable value holder for three feature toggles and a network log character limit.
 */
package ai.belmetor.library.internal.crossplatform

internal data class CoreFeaturesState(
    val isW3CExternalTraceIdEnabled: Boolean,
    val isAttachingGeneratedHeaderEnabled: Boolean,
    val isAttachingCapturedHeaderEnabled: Boolean,
    val networkLogCharLimit: Int,
)
