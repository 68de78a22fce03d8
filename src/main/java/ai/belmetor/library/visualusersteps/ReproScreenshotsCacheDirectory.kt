/*
 * Manages an on-disk screenshots cache under a base directory, with one subfolder named after the
 * span id taken at construction. Every state change and lookup runs as a task on the executor
 * under one shared key, so the watcher map is touched only from those tasks, and the getters block
 * on the submitted future. A watcher registers with consent false, then gives consent or leaves.
 * Once no watchers remain or all have consented, every folder except the current one is deleted
 * and all consents go back to false. Construction also queues a trim that cuts the non-current
 * folders down to four, deleting the oldest first.
 */
package ai.belmetor.library.visualusersteps

import ai.belmetor.library.SpanIDProvider
import ai.belmetor.library.WatchableSpansCacheDirectory
import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.util.threading.OrderedExecutorService
import android.content.Context
import java.io.File
import java.io.FileFilter

internal class ReproScreenshotsCacheDirectory(
    private val executor: OrderedExecutorService,
    private val ctxGetter: () -> Context?,
    private val baseDirectoryGetter: (Context) -> File?,
    provider: SpanIDProvider
) : WatchableSpansCacheDirectory {

    /**
     * This is fixed for the object's lifetime, which is why setCurrentSpanId does nothing; it
     * names the current subfolder and keeps it out of cleansing and trimming.
     */
    private val currentALID: String = provider.getSpanId()
    /**
     * Maps a watcher hash code to whether that watcher has consented to cleansing.
     */
    private val watchersMap = mutableMapOf<Int, Boolean>()

    init {
        // The trim excludes the current folder, so only folders left from other span ids can be
        // deleted here.
        executor.execute("repro-screenshots-dir-op-exec") { trimOldDirs() }
    }

    override fun addWatcher(watcherHashCode: Int) {
        executor.execute("repro-screenshots-dir-op-exec") { addWatcherState(watcherHashCode) }
    }

    override fun removeWatcher(watcherHashCode: Int) {
        executor.execute("repro-screenshots-dir-op-exec") { removeWatcherState(watcherHashCode) }
    }

    override fun consentOnCleansing(watcherHashCode: Int) {
        executor.execute("repro-screenshots-dir-op-exec") { setWatcherConsent(watcherHashCode) }
    }

    /**
     * Blocks the caller until the queued lookup finishes; returns null for a hash code that was
     * never added or was removed.
     */
    override fun queryWatcherConsent(watcherHashCode: Int): Boolean? {
        return executor
            .submit("repro-screenshots-dir-op-exec") { queryWatcherState(watcherHashCode) }
            .get()
    }

    override fun getOldSpansDirectories(): List<File> {
        return executor.submit("repro-screenshots-dir-op-exec") { fetchOldDirs() }.get()
    }

    override fun setCurrentSpanId(spanId: String) {
        // No-op, because current span is fixed per ALID
    }

    override fun getCurrentSpanDirectory(): File? {
        return executor.submit("repro-screenshots-dir-op-exec") { resolveCurrentSpanDirectory() }.get()
    }

    override fun getFilesDirectory(): File? {
        return executor.submit("repro-screenshots-dir-op-exec") { resolveFilesDirectory() }.get()
    }

    private fun acceptOldDir(withCurrent: Boolean, it: File): Boolean {
        // Rejects an entry only when the current folder is excluded and the entry's name equals
        // the current span id; every other entry is accepted, plain files included.
        return !(!withCurrent && it.name == currentALID)
    }

    private fun getOldDirs(withCurrent: Boolean): List<File> {
        // Any exception is logged and reported and yields an empty list; a missing context, base
        // directory or screenshots folder also yields an empty list.
        return runCatching {
            internalFilesDirectory()
                ?.takeIf { it.exists() }
                ?.let { dir ->
                    return@let dir.listFiles(FileFilter { file ->
                        acceptOldDir(withCurrent, file)
                    })?.toList().orEmpty()
                }
                .orEmpty()
        }.getOrLogAndReport(emptyList(), "Couldn't retrieve repro screenshots old dirs.")
    }

    private fun fetchOldDirs(): List<File> {
        return getOldDirs(withCurrent = true)
    }

    private fun addWatcherState(hashCode: Int) {
        // Adding a watcher that is already present leaves its consent unchanged.
        if (watchersMap.containsKey(hashCode).not()) {
            watchersMap[hashCode] = false
        }
    }

    private fun setWatcherConsent(hashCode: Int) {
        // Consent from an unregistered hash code is ignored and triggers no cleanse.
        if (watchersMap.containsKey(hashCode)) {
            watchersMap[hashCode] = true
            cleanseIfNeeded()
        }
    }

    private fun queryWatcherState(hashCode: Int): Boolean? {
        return watchersMap[hashCode]
    }

    private fun removeWatcherState(hashCode: Int) {
        if (watchersMap.containsKey(hashCode)) {
            watchersMap.remove(hashCode)
            cleanseIfNeeded()
        }
    }

    private fun cleanseIfNeeded() {
        runCatching {
            // Example: with {a=true, b=false} nothing happens; once b consents, old folders are
            // deleted and both reset to false, so the next cleanse needs fresh consent from each.
            // An empty map also passes, as after the last watcher is removed.
            if (watchersMap.isEmpty() || watchersMap.values.all { it }) {
                getOldDirs(withCurrent = false).forEach { it.deleteRecursively() }
                watchersMap.keys.forEach { watchersMap[it] = false }
            }
        }.runOrLogAndReport("Couldn't cleanse repro screenshots dirs.")
    }

    private fun reportNonfatalIfMaxDeltaExceeded(delta: Int) {
        val dir1MinutesAgo = 1
        runCatching {
            // A delta above 1 means six or more old folders; this only reports a nonfatal, and
            // trimming still proceeds.
            if (delta > dir1MinutesAgo)
                error("Max delta exceeded.")
        }.runOrLogAndReport("Repro screenshots dirs exceeded max allowed delta.")
    }

    private fun trimIfNeeded(oldDirs: List<File>) {
        val max = 5
        runCatching {
            if (oldDirs.size < max) return@runCatching
            // Example: 7 old folders gives a delta of 3, so the three oldest are deleted and four
            // remain.
            val delta = oldDirs.size - (max - 1)
            reportNonfatalIfMaxDeltaExceeded(delta)
            val sortedDirs = oldDirs.sortedWith(ModifiedTimeComparator()).toMutableList()
            // Deletes from the back of the list, which is ordered newest first.
            repeat(delta) {
                sortedDirs.removeLastOrNull()?.deleteRecursively()
            }
        }.runOrLogAndReport("Couldn't trim repro screenshots old dirs.")
    }

    private fun trimOldDirs() {
        trimIfNeeded(getOldDirs(withCurrent = false))
    }

    private fun resolveCurrentSpanDirectory(): File? {
        return internalFilesDirectory()
            ?.let { PathResolver.resolveChild(it, currentALID) }
            ?.also { if (!it.exists()) it.mkdirs() }
    }

    private fun resolveFilesDirectory(): File? {
        return internalFilesDirectory()
            ?.also { if (!it.exists()) it.mkdirs() }
    }

    private fun internalFilesDirectory(): File? {
        return ctxGetter()
            ?.let { baseDirectoryGetter(it) }
            ?.let { PathResolver.getScreenshotsDir(it) }
    }

    // Orders directories from the most recently modified to the oldest
    private class ModifiedTimeComparator : Comparator<File> {
        override fun compare(first: File?, second: File?): Int {
            // Comparing second to first sorts newer timestamps first; the non-null assertions
            // throw if either file is null.
            return second!!.lastModified().compareTo(first!!.lastModified())
        }
    }

    object PathResolver {
        fun getScreenshotsDir(baseDir: File): File {
            return File(baseDir, "repro-screenshots")
        }

        fun resolveChild(baseDir: File, childPath: String): File {
            return File(baseDir, childPath)
        }
    }
}
