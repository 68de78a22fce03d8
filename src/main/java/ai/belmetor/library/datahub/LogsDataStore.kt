/*
 * Stores log entries for the data hub, gated by the logs feature flag. Feature-fetch events
 * re-check the flag on the store's executor: when the flag is on, the span directory is created,
 * and when it is off, the provider operation runs. Report contribution reads the chosen spans into
 * a JSON array and writes it into the report state. Directory refs are resolved by casting them to
 * HubDirectoryRef.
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

class LogsDataStore(service: OrderedExecutorService, provider: StoreProvider) :
    HubDataStore(service, provider),
    CoreEventListener,
    ReportContributor {
    /**
     * Expects every ref to be a HubDirectoryRef; any other type throws ClassCastException.
     */
    private val directoryResolver: DirectoryOperation =
        DirectoryOperation { ref ->
            (ref as HubDirectoryRef).directory
        }
    private val storeName = "Belmetor logs"

    override fun onCoreEvent(event: IBGSdkCoreEvent) {
        execute {
            "[Hub] ${getStoreName()} data store received event $event".logDWithThreadName()
            // Only FeaturesFetched triggers work; other events are just logged.
            when (event) {
                is IBGSdkCoreEvent.FeaturesFetched -> handleFeatureState()
                else -> {}
            }
        }
    }

    private fun handleFeatureState() {
        runCatching {
            // ensureDirectory returns Unit rather than null, so the elvis branch runs only when
            // the flag is off, never after the enabled branch.
            if (isLogsFeatureEnabled()) {
                this
            } else {
                null
            }?.run {
                "[Hub] ${getStoreName()} feature is enabled, initializing".logVWithThreadName()
                ensureDirectory()
            } ?: run {
                "[Hub] ${getStoreName()} feature is disabled, deleting ...".logVWithThreadName()
                runOnProvider(
                    getProvider(), ExistingDirectorySpanSelector()
                )
            }
        }.runOrLogAndReport("[Hub] Error while handing ${getStoreName()} feature state changes.")
    }

    private fun isLogsFeatureEnabled(): Boolean {
        return InstabugCore.isFeatureEnabled("INSTABUG_LOGS")
    }

    override fun contributeToReport(state: State, selector: SpanSelector<SpanDirectory, Directory>): Future<*> {
        return submitTask {
            runCatching {
                "[Hub] ${getStoreName()} is being asked to contribute to report".logDWithThreadName()
                // A null result, such as when no directory is set, still writes an empty JSON
                // array, so the state gets a log value in that case too.
                val result = queryData(JSONArrayAggregator(), selector) as JSONArray?
                result?.let {
                    "[Hub] Found ${it.length()} logs in ${getStoreName()} for report contribution".logVWithThreadName()
                    state.setInstabugLog(result.toString())
                    Unit
                } ?: run {
                    "[Hub] Contribution from ${getStoreName()} to report produced null, falling back to default.".logDWithThreadName()
                    state.setInstabugLog(JSONArray().toString())
                }
                // The future yields true after the state is set, and false if querying or setting
                // threw, in which case the state may be left unchanged.
                true
            }.getOrLogAndReport(
                defaultValue = false,
                message = "[Hub] $storeName store wasn't able to contribute to report."
            )
        }
    }

    override fun ensureDirectory() {
        // With the flag off no directory is created, even when setDirectory runs during
        // initialization.
        if (!isLogsFeatureEnabled()) {
            return
        }
        super.ensureDirectory()
    }

    override fun getExecutorName(): String = "dh-ibg-logs-store-exec"

    override fun getStoreName(): String = storeName

    override fun getDirectoryProvider(): DirectoryOperation {
        return directoryResolver
    }

    companion object {
        /**
         * Builds a limited batch operation from the fixed value shown and the given constraint
         * applier, independent of any store instance.
         */
        fun createLimitsConfig(applier: LimitConstraintApplier): LimitedBatchOperation {
            return LimitedBatchOperation(
                1000,
                applier
            )
        }
    }
}
