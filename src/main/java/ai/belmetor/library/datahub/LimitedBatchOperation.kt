package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.DeleteOldestFilesOnLimit
import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.FileOperation
import ai.belmetor.library.util.LimitConstraintApplier
import ai.belmetor.library.util.extenstions.createNewFileDefensive
import ai.belmetor.library.util.extenstions.logVWithThreadName
import java.io.File

/**
 * Keeps a store to at most [limit] logs (scaled for the device by the applier), written in
 * [batchesCount] batch files of equal size. A full batch is closed; when a new batch would make
 * more than [batchesCount] files, the oldest batch file is deleted first.
 */
class LimitedBatchOperation(
    limit: Int,
    applier: LimitConstraintApplier,
    private val batchesCount: Int = DEFAULT_BATCHES_COUNT
) : BatchOperationsProvider {

    private val batchSize = (applier.applyConstraints(limit) / batchesCount).coerceAtLeast(1)
    private var batchName: String? = null
    private var linesInBatch = 0
    private var lastBatchTime = 0L

    private val rollBatchOp = FileOperation<Directory, Unit> { directory ->
        val current = batchName?.let { File(directory, "$it.txt") }
        if (current == null || !current.exists() || linesInBatch >= batchSize) {
            // Room for the new batch: the oldest files go until batchesCount - 1 are left.
            DeleteOldestFilesOnLimit<Directory>(batchesCount - 1)(directory)
            val name = nextBatchName()
            "[Hub] Starting batch file $name.txt in $directory".logVWithThreadName()
            File(directory, "$name.txt").createNewFileDefensive()
            batchName = name
            linesInBatch = 0
        }
    }

    @Synchronized
    override fun operations(): List<FileOperation<Directory, Unit>> = listOf(rollBatchOp)

    @Synchronized
    override fun prepare() {
        // The batch must name a file before the writer asks for it.
        if (batchName == null) batchName = nextBatchName()
    }

    @Synchronized
    override fun fileSuffix(): String = batchName ?: nextBatchName().also { batchName = it }

    @Synchronized
    override fun finish() {
        linesInBatch++
    }

    @Synchronized
    override fun reset() {
        batchName = null
        linesInBatch = 0
    }

    /** Batch names are creation times, kept increasing so that names sort in write order. */
    private fun nextBatchName(): String {
        val now = System.currentTimeMillis().coerceAtLeast(lastBatchTime + 1)
        lastBatchTime = now
        return now.toString()
    }

    private companion object {
        const val DEFAULT_BATCHES_COUNT = 10
    }
}
