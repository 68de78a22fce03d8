package ai.belmetor.library.featuresflags.managers

import ai.belmetor.library.featuresflags.caching.FeatureFlagDao
import ai.belmetor.library.featuresflags.configs.FeatureFlagsConfigsProvider
import ai.belmetor.library.featuresflags.model.BelmetorFeatureFlag
import ai.belmetor.library.util.extenstions.logDebug
import ai.belmetor.library.util.extenstions.logError
import ai.belmetor.library.util.threading.OrderedExecutorService

@SuppressWarnings("TooManyFunctions")
internal class FeatureFlagsManagerImpl(
    private val configsProvider: FeatureFlagsConfigsProvider,
    private val cache: FeatureFlagDao,
    private val executor: OrderedExecutorService
) : FeatureFlagsManager {

    companion object {

        /**
         * Trims the cached flags to the configured store limit.
         */
        private fun trimCacheTask(manager: FeatureFlagsManagerImpl) = when {
            // Mode 0 disables every operation but clearing, and it is read when the task runs on the
            // executor, not when it is queued.
            manager.configsProvider.mode != 0 -> {
                manager.cache.trimToLimit(manager.configsProvider.storeLimit)
            }

            else -> {
                "Feature flags mode is disabled from BE".logDebug()
            }
        }

        /**
         * Adds valid flags to the local cache. A [BelmetorFeatureFlag] that has
         * a key or a value that exceeds the limit will be dropped and
         * a console error log will be visible to the SDK user.
         */
        private fun addFlagsTask(manager: FeatureFlagsManagerImpl, featureFlags: Array<out BelmetorFeatureFlag>) = when {
            manager.configsProvider.mode != 0 -> {
                val validFlags = mutableListOf<BelmetorFeatureFlag>()
                val charLimit = manager.configsProvider.charLimit
                featureFlags
                    .toSet()
                    .forEach {
                        // Length is measured after trimming and a null value counts as 0. With
                        // charLimit 5, "  abc  " passes but "abcdef" is dropped.
                        if (it.key.trim().length > charLimit || (it.value?.trim()?.length ?: 0) > charLimit) {
                            String.format(
                                "Feature Flag %1s wasn’t added. Max allowed key/value " +
                                    "characters limit is %d characters.",
                                it.key,
                                charLimit
                            ).logError()
                        } else {
                            // Empty-key check runs only after the length check, so an over-long
                            // value is reported first.
                            if (it.key.trim().isEmpty()) {
                                "Feature Flag with empty key wasn’t added.".logError()
                                return@forEach
                            }
                            // Stored trimmed, so later duplicate-key matching and removals (which
                            // also trim) compare trimmed keys.
                            validFlags.add(
                                it.copy(key = it.key.trim(), value = it.value?.trim())
                            )
                        }
                    }
                if (validFlags.size > 0) {
                    // Trim runs after the insert so the new rows count toward the store limit.
                    manager.cache.insert(*validFlags.toTypedArray())
                    // in case the added flags exceeded the limit,
                    // we need to trim the stored flags to the configured limit
                    manager.cache.trimToLimit(manager.configsProvider.storeLimit)
                } else Unit
            }

            else -> {
                "Feature flags mode is disabled from BE".logDebug()
            }
        }

        /**
         * Returns the stored flags, up to the given percentage of the store limit.
         */
        private fun getFlagsTask(manager: FeatureFlagsManagerImpl, percentage: Float) = when {
            manager.configsProvider.mode != 0 -> {
                manager.cache.getFlags(percentage)
            }

            else -> {
                "Feature flags mode is disabled from BE".logDebug()
                // A disabled mode yields null rather than an empty list.
                null
            }
        }

        /**
         * Deletes all flags, whatever the mode: the configs updater clears them when mode 0 is applied.
         */
        private fun clearAllTask(manager: FeatureFlagsManagerImpl) = manager.cache.deleteAll()

        /**
         * Deletes the flags with the given keys.
         */
        private fun deleteFlagsTask(
            manager: FeatureFlagsManagerImpl,
            keys: Array<out String>
        ) = when {
            manager.configsProvider.mode != 0 -> {
                val mKeys = mutableListOf<String>()
                // Keys are trimmed to match the trimmed keys that addFlagsTask stores.
                keys.forEach { mKeys.add(it.trim()) }
                manager.cache.insertAll(mKeys)
            }

            else -> {
                "Feature flags mode is disabled from BE".logDebug()
            }
        }
    }

    override fun refreshFeatureFlags() {
        // Every public operation queues its work under the same "ff_executor" key.
        executor.execute("ff_executor") {
            trimCacheTask(this)
        }
    }

    override fun removeFeatureFlags(vararg flagKeys: String) {
        executor.execute("ff_executor") {
            deleteFlagsTask(this, flagKeys)
        }
    }

    override fun clearFeatureFlags() {
        executor.execute("ff_executor") {
            clearAllTask(this)
        }
    }

    override fun addFeatureFlags(vararg featureFlags: BelmetorFeatureFlag) {
        executor.execute("ff_executor") {
            addFlagsTask(this, featureFlags)
        }
    }

    override fun getFeatureFlagsForPercentage(percentage: Float): List<BelmetorFeatureFlag>? =
        executor.submit("ff_executor") {
            getFlagsTask(this, percentage)
        }.get()
}
