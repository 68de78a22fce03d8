/*
 * Reads a selected file line by line, parses each line as one JSON object, feeds each object to a
 * DataAggregator and then returns the aggregator's result.
 */
package ai.belmetor.library.internal.filestore

import ai.belmetor.library.util.extenstions.getOrLogAndReport
import ai.belmetor.library.util.extenstions.logDWithThreadName
import ai.belmetor.library.util.extenstions.logVWithThreadName
import ai.belmetor.library.util.extenstions.prefixedWithT
import ai.belmetor.library.util.extenstions.takeIfExists

import org.json.JSONObject

internal class ReadJSONFromFile<In : Directory, Out>(
    private val fileSelector: FileSelector<In>,
    private val aggregator: DataAggregator<Out>,
) : FileOperation<In, Out> {
    override fun invoke(directory: In): Out {
        // aggregate() is called once before reading to capture the fallback that is returned if
        // any step throws, such as a line that is not valid JSON.
        val defaultValue = aggregator.aggregate()
        return runCatching {
            "[File Op] Reading JSON from file in parent directory $directory".logDWithThreadName()
            fileSelector(directory)
                ?.also { "[File Op] Selected $it for operations".logVWithThreadName() }
                ?.takeIfExists()
                ?.bufferedReader()
                ?.useLines {
                    it.forEach { line ->
                        aggregator.add(JSONObject(line))
                    }
                    Unit
                }
                ?: "[File Op] Selected file for operations doesn't exist".logDWithThreadName()
            // When the file is missing, the result comes from aggregate() with nothing added in
            // this call.
            aggregator.aggregate()
        }.getOrLogAndReport(
            defaultValue = defaultValue,
            message = "[File Op] Error while Reading JSON from file".prefixedWithT(),
        )
    }
}
