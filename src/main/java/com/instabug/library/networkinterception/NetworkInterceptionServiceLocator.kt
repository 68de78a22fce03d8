package com.instabug.library.networkinterception

import com.instabug.library.featuresflags.configs.FeatureFlagsConfigurationHandler
import com.instabug.library.internal.crossplatform.CrossPlatformRegistry
import com.instabug.library.internal.sharedpreferences.corePrefFactory
import com.instabug.library.networkinterception.config.DefaultMaskingKeys
import com.instabug.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import com.instabug.library.networkinterception.config.NetworkConfigurationHandler
import com.instabug.library.networkinterception.config.NetworkInterceptionConfigStore
import com.instabug.library.networkinterception.sanitization.AutoMaskingSanitizer
import com.instabug.library.sanitize.Sanitizer

internal object NetworkInterceptionServiceLocator {

    /**
     * Created once on first access and then shared, so the handler and the sanitizer read the same
     * store.
     */
    @JvmStatic
    val configurationProvider: IBGNetworkInterceptionConfigurationProvider by lazy {
        NetworkInterceptionConfigStore(corePrefFactory())
    }

    /**
     * Returns a new handler on each call, but every handler wraps the single shared provider.
     */
    @JvmStatic
    fun configurationHandler(): FeatureFlagsConfigurationHandler =
        NetworkConfigurationHandler(
            configurationProvider = configurationProvider,
            crossPlatformRegistry = CrossPlatformRegistry
        )

    /**
     * Combined headers set for sanitization: default keys + BE-provided keys (dynamic).
     * Reflects BE updates immediately without app restart.
     */
    private val autoMaskingHeaderKeysLowerCase: Set<String>
        get() = mutableSetOf<String>().apply {
            // Keys are lowercased so matching is case-insensitive, and the set merges duplicates.
            // For example, "Authorization" from the defaults and "authorization" from the backend
            // become one entry.
            DefaultMaskingKeys.defaultKeys().forEach { add(it.lowercase()) }
            configurationProvider.autoMaskingBEHeaderKeys.forEach { add(it.lowercase()) }
        }.toSet()

    /**
     * Combined queryKeys set for sanitization: default keys + BE-provided keys (dynamic).
     * Reflects BE updates immediately without app restart.
     */
    private val autoMaskingQueryKeysLowerCase: Set<String>
        get() = mutableSetOf<String>().apply {
            // The same default list seeds both the header set and the query set.
            DefaultMaskingKeys.defaultKeys().forEach { add(it.lowercase()) }
            configurationProvider.autoMaskingBEQueryKeys.forEach { add(it.lowercase()) }
        }

    /**
     * Default masking sanitizer. Reads keys dynamically from the
     * provider on each call so BE updates are reflected immediately.
     */
    val autoMaskingSanitizer: Sanitizer
        /**
         * Builds a new sanitizer on every access from the provider's keys at that moment. A
         * sanitizer obtained earlier keeps the sets it was given.
         */
        @JvmStatic
        get() = AutoMaskingSanitizer(
            maskingHeaderKeysLowerCase = autoMaskingHeaderKeysLowerCase,
            maskingQueryKeysLowerCase = autoMaskingQueryKeysLowerCase,
        )

}
