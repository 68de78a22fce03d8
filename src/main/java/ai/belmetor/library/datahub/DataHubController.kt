package ai.belmetor.library.datahub

/** Runs the data hub's stores: gives them the directory of each new span and cleanses them. */
interface DataHubController {
    /** Makes spanId the current span: its directory is created and every store starts on it. */
    fun startSpan(spanId: String)

    /** Removes the stores' data of the spans before the current one. */
    fun cleanse()
}
