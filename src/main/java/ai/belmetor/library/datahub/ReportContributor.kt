package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory
import ai.belmetor.library.internal.filestore.SpanDirectory
import ai.belmetor.library.internal.filestore.SpanSelector
import ai.belmetor.library.model.State
import java.util.concurrent.Future

/** A store that puts its logs of the selected span into a report's state. */
interface ReportContributor {
    fun contributeToReport(state: State, selector: SpanSelector<SpanDirectory, Directory>): Future<*>
}

typealias ReportDataContributor = ReportContributor
