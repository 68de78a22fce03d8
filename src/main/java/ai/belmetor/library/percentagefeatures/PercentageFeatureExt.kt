package ai.belmetor.library.percentagefeatures

import ai.belmetor.library.util.MathUtils

/**
 * Returns whether both SDK and BE percentages of the feature have been resolved.
 * Only true when both SDK and BE percentages are non-zero.
 */
val PercentageFeature.isResolved: Boolean
    get() = sdkValue != 0.0 && beValue != 0.0

/**
 * Resolves both SDK and BE percentages for a feature.
 * SDK percentage is generated as a random number if the feature is not resolved yet.
 * BE percentage is updated with the provided value.
 */
fun PercentageFeature.resolvePercentages(bePercentage: Double = beValue) {
    // The check uses the old beValue, so a zero BE value redraws the SDK percentage even when one
    // already exists.
    if (!isResolved) {
        resolveSdkPercentage()
    }
    // Calling with no argument keeps the current BE value.
    beValue = bePercentage
}

/**
 * Generates the SDK percentage as a random number bounded by 1.0.
 */
private fun PercentageFeature.resolveSdkPercentage() {
    sdkValue = MathUtils.generateRandomNumber(1.0)
}
