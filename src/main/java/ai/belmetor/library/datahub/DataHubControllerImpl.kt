package ai.belmetor.library.datahub

import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService

/**
 * Work runs on the ordered executor under "dh-controller-exec", so span changes and cleansing
 * happen in the order they were asked for.
 */
class DataHubControllerImpl(
    private val executor: OrderedExecutorService,
    private val directoryProvider: DataHubDirectory.Default,
    private val stores: List<DataStore>,
) : DataHubController {

    override fun startSpan(spanId: String) {
        executor.execute(EXECUTOR_KEY) {
            runCatching {
                "[Hub] Starting span $spanId".logDWithThreadName()
                directoryProvider.setCurrentSpanId(spanId)
                // Without a Context or a directory there is nothing to start the stores on.
                val directory = directoryProvider() ?: return@runCatching
                directory.getCurrent()?.mkdirs()
                stores.forEach { it.initialize(directory) }
            }.runOrLogAndReport("[Hub] Error while starting span $spanId.")
        }
    }

    override fun cleanse() {
        executor.execute(EXECUTOR_KEY) {
            runCatching {
                "[Hub] Cleansing ${stores.size} stores".logDWithThreadName()
                stores.forEach { it.cleanse() }
            }.runOrLogAndReport("[Hub] Error while cleansing stores.")
        }
    }

    private companion object {
        const val EXECUTOR_KEY = "dh-controller-exec"
    }
}
