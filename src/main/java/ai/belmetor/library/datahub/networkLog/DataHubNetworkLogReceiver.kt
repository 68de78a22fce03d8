package ai.belmetor.library.datahub.networkLog

import ai.belmetor.library.datahub.DataHubDelegate
import ai.belmetor.library.datahub.LogEntry
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.dispatch.NetworkLogReceiver
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.networkinterception.model.map.NetworkLogJsonMapper
import ai.belmetor.library.sanitize.Sanitizer
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import org.json.JSONObject

/**
 * Writes each network log, sanitized, into the data hub's network logs store, as the JSON that
 * reports carry. Nothing is written while network interception is off.
 */
internal class DataHubNetworkLogReceiver(
    private val delegate: DataHubDelegate,
    private val configurationProvider: IBGNetworkInterceptionConfigurationProvider,
    private val sanitizer: Sanitizer<NetworkLogModel>,
) : NetworkLogReceiver {

    private val mapper = NetworkLogJsonMapper()

    override fun onNetworkLogCreated(id: Any?, networkLog: NetworkLogModel) {
        runCatching {
            if (!configurationProvider.networkInterceptionEnabled) return@runCatching
            // A null from the sanitizer keeps the log out of the hub.
            val sanitized = sanitizer.sanitize(networkLog) ?: return@runCatching
            val json = mapper.map(sanitized) ?: return@runCatching
            delegate(NetworkLogEntry(json))
        }.runOrLogAndReport("[Hub] Error while storing network log.")
    }

    /** Only finished logs are stored. */
    override fun onNetworkRequestStarted(id: Any?) = Unit

    private class NetworkLogEntry(override val dataHubRep: JSONObject) : LogEntry
}
