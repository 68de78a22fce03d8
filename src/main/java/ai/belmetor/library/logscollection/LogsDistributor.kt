package ai.belmetor.library.logscollection

/** Hands every log it gets to each of its delegates, in order. */
class LogsDistributor<T>(private val delegates: List<DataDelegate<T>>) : DataDelegate<T> {

    override fun invoke(entry: T) {
        delegates.forEach { it(entry) }
    }

    companion object {
        fun <T> create(vararg delegates: DataDelegate<T>): LogsDistributor<T> =
            LogsDistributor(delegates.toList())
    }
}
