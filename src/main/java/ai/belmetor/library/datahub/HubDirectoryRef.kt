package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory

/**
 * One span's directory under the data hub directory. Each store keeps its batch files in its own
 * folder inside it.
 */
class HubDirectoryRef(parent: DataHubDirectory, name: String) : Directory(parent, name) {

    /** The folder of the Belmetor logs store. */
    val directory: Directory
        get() = Directory(this, LOGS_FOLDER)

    /** The folder of the network logs store. */
    fun networkLogsDirectory(): Directory = Directory(this, NETWORK_LOGS_FOLDER)

    private companion object {
        const val LOGS_FOLDER = "ibg-logs"
        const val NETWORK_LOGS_FOLDER = "network-logs"
    }
}
