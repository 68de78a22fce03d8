/*
 * Keeps the network logs data store. It reacts to fetched feature flags by either preparing its
 * directory or running its provider over existing span directories, and it supplies stored logs as
 * a JSON array when a report is built. Events are handled through execute and report contributions
 * through submitTask. The NETWORK_LOGS flag gates directory setup on both the event path and in
 * ensureDirectory.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.SpanDirectory
import ai.belmetor.library.internal.filestore.DirectoryOperation
import ai.belmetor.library.internal.filestore.ExistingDirectorySpanSelector
import ai.belmetor.library.internal.filestore.JSONArrayAggregator
import ai.belmetor.library.internal.filestore.SpanSelector
import ai.belmetor.library.model.State
import ai.belmetor.library.util.LimitConstraintApplier
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService
import java.util.concurrent.Future
import org.json.JSONArray

internal class NetworkLogsStore(service: OrderedExecutorService, operationsProvider: BatchOperationsProvider) :
    HubDataStore(service, operationsProvider), ReportDataContributor, CoreEventListener {

    val displayName = "Network logs"

    /**
     * Resolves this store's directory from the parent reference. A parent that is not a
     * HubDirectoryRef makes the cast throw.
     */
    private val directoryProvider = DirectoryOperation { (it as HubDirectoryRef).networkLogsDirectory() }

    override fun getStoreName() = displayName

    override fun getDirectoryProvider() = directoryProvider

    override fun getExecutorName() = "dh-network-logs-store-exec"

    override fun onCoreEvent(event: IBGSdkCoreEvent) {
        execute {
            "[Hub] $displayName data store received event $event".logDWithThreadName()
            // Only FeaturesFetched triggers a state update; every other event is only logged.
            when (event) {
                is IBGSdkCoreEvent.FeaturesFetched -> this.updateFeatureState()
                else -> Unit
            }
        }
    }

    private fun updateFeatureState() {
        runCatching {
            when {
                isFeatureEnabled() -> {
                    "[Hub] ${displayName}feature is enabled, initializing".logVWithThreadName()
                    ensureDirectory()
                }

                else -> {
                    "[Hub] $displayName feature is disabled, deleting ...".logVWithThreadName()
                    // With the feature off, the provider runs against the span directories chosen
                    // by ExistingDirectorySpanSelector.
                    runOnProvider(getProvider(), ExistingDirectorySpanSelector())
                }
            }
        }.runOrLogAndReport("[Hub] Error while handing $displayName feature state changes.")
    }

    private fun isFeatureEnabled() =
        InstabugCore.isFeatureEnabled(
            "NETWORK_LOGS"
        )

    override fun contributeToReport(
        state: State,
        selector: SpanSelector<SpanDirectory, Directory>,
    ): Future<Boolean?> = submitTask {
        // Yields true unless an exception escapes. A null query result, or a null from
        // setNetworkLogs, falls back to storing an empty array "[]". Three found logs are stored
        // as their JSON array string. Exceptions, including a non-JSONArray result failing the
        // cast, yield the false default given to getOrLogAndReport.
        runCatching {
            "[Hub] $displayName is being asked to contribute to report".logDWithThreadName()
            val jsonArray = queryData(JSONArrayAggregator(), selector) as JSONArray?
            var succeeded = false
            if (jsonArray != null) {
                "[Hub] Found ${jsonArray.length()} logs in $displayName for report contribution".logVWithThreadName()
                succeeded = state.setNetworkLogs(jsonArray.toString()) != null
            }
            if (!succeeded) {
                "[Hub] Contribution from $displayName to report produced null, falling back to default.".logDWithThreadName()
                state.setNetworkLogs(JSONArray().toString())
            }
            return@runCatching true
        }.getOrLogAndReport(
            false,
            message = "[Hub] $displayName store wasn't able to contribute to report."
        )
    }

    override fun clear() {}

    override fun ensureDirectory() = when {
        // Setup is skipped while the feature is disabled, so callers outside the event path cannot
        // create the directory either.
        !isFeatureEnabled() -> Unit
        else -> super.ensureDirectory()
    }

    companion object {

        /**
         * Returns a BatchOperationsProvider, the type this store's constructor takes, built as a
         * LimitedBatchOperation over the given applier with the value 100.
         */
        fun createLimitsConfig(applier: LimitConstraintApplier): BatchOperationsProvider =
            LimitedBatchOperation(100, applier)
    }
}
