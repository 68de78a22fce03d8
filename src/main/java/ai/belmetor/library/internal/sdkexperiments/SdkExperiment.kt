package ai.belmetor.library.internal.sdkexperiments

import ai.belmetor.library.internal.sharedpreferences.corePercentagePref
import ai.belmetor.library.percentagefeatures.PercentageFeature
import ai.belmetor.library.percentagefeatures.resolvePercentages

import org.json.JSONObject

/**
 * An experiment whose configuration is kept as a [PercentageFeature] in the core preferences.
 * When the feature is enabled, the fallback value is resolved before the regular value.
 */
internal abstract class SdkExperiment(
    preferenceKey: String,
    private val key: String,
    private val fallback: ExperimentSource<*>
) : Experiment {

    private var expConfig: PercentageFeature? by corePercentagePref(preferenceKey)

    override fun updateFromJson(json: JSONObject) {
        // A missing or non-numeric key reads as 0.0.
        val unifiedPercentage = json.optDouble(key, .0)

        // When nothing is stored, apply is skipped and null is saved back.
        loadFeature()?.apply {
            resolvePercentages(explicitPercentage = unifiedPercentage)
        }.also {
            saveFeature(it)
        }
    }

    private fun saveFeature(feature: PercentageFeature?) {
        expConfig = feature
    }

    private fun loadFeature(): PercentageFeature? {
        return expConfig
    }

    /**
     * An enabled feature uses getFallback(). If that returns null, or the feature is disabled or
     * absent, getValue() is used.
     */
    override fun resolveValue(): Any? = loadFeature().let {
        if (it?.isEnabled() == true) fallback.getFallback() else null
    } ?: fallback.getValue()
}
