package ai.belmetor.library.logscollection

import ai.belmetor.library.util.threading.OrderedExecutorService

/**
 * A data watcher whose registry work runs on the ordered executor under executorKey; it is the
 * consent registry, which cleanses through onCleanse once every watcher consented.
 */
class OrderedDataWatcher(
    executor: OrderedExecutorService,
    onCleanse: CleansingCallback,
    executorKey: String,
) : DataWatcher by WatcherConsentRegistry(executor, onCleanse, executorKey)
