package ai.belmetor.library.logscollection

/** Hands one collected entry on to where it is kept. */
fun interface DataDelegate<T> {
    operator fun invoke(entry: T)
}
