/*
 * Runs suspend blocks inside nested transactions on the wrapped connection and opens table
 * sessions for them. executeTransaction begins a transaction and runs the block against a
 * TransactionSessionProxy. It marks success only if the block returns, and it always ends the
 * transaction. Sessions opened through the proxy use the same runWithSession and descriptor as the
 * runner.
 */
package unnamed

internal class DatabaseTransactionRunner(
    private val database: ConnectionWrapper
) : TransactionRunner, DescriptorProvider {
    /**
     * The transaction mode that was used to start the outermost transaction.
     * This value is ignored in deeper levels of nesting.
     */
    var transactionMode: TransactionRunner.TransactionMode? = null

    override suspend fun <T> transaction(
        mode: TransactionRunner.TransactionMode,
        block: suspend TransactionSession.() -> T
    ): T {
        return executeTransaction(mode, block)
    }

    override suspend fun isInTransaction(): Boolean = database.connection.inTransaction()

    private suspend fun <T> executeTransaction(
        mode: TransactionRunner.TransactionMode,
        block: suspend TransactionSession.() -> T
    ): T {
        val db = database.connection
        // Only the outermost call records its mode; when a transaction is already open, the inner
        // mode never reaches transactionMode.
        if (!db.inTransaction()) {
            transactionMode = mode
        }
        when (mode) {
            // DEFERRED and IMMEDIATE both begin with the same non-exclusive call; only EXCLUSIVE
            // uses beginTransaction.
            TransactionRunner.TransactionMode.DEFERRED -> db.beginTransactionNonExclusive()
            TransactionRunner.TransactionMode.IMMEDIATE -> db.beginTransactionNonExclusive()
            TransactionRunner.TransactionMode.EXCLUSIVE -> db.beginTransaction()
        }
        return try {
            TransactionSessionProxy().block().also {
                // Reached only when the block returns normally, so a thrown exception ends the
                // transaction without marking it successful.
                db.setTransactionSuccessful()
            }
        } finally {
            db.endTransaction()
            // Cleared only after the outermost endTransaction; with two nested calls the mode
            // stays set until the second endTransaction.
            if (!db.inTransaction()) transactionMode = null
        }
    }

    override suspend fun <T> runWithSession(
        tableName: String,
        block: (SupportConnection) -> T
    ): T = database.open(tableName).use { block.invoke(it) }

    override fun getDescriptor(): ResourceOpener {
        return database
    }

    inner class TransactionSessionProxy : TransactionSession, DescriptorProvider {
        override suspend fun <T> runWithSession(
            tableName: String,
            block: (SupportConnection) -> T
        ): T = this@DatabaseTransactionRunner.runWithSession(tableName, block)

        override fun getDescriptor(): ResourceOpener = this@DatabaseTransactionRunner.getDescriptor()
    }
}
