package ai.belmetor.library.datahub

/** One log as the data hub keeps it: its line in the hub's files. */
interface LogEntry {
    val dataHubRep: Any?
}
