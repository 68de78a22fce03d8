package ai.belmetor.library.logscollection;

/** A component, such as session replay, that collects the logs handed to it. */
public interface LogCollector<T> extends LogsCollector<T> {
}
