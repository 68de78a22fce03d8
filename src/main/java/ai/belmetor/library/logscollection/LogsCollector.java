package ai.belmetor.library.logscollection;

/** Takes the logs of one kind (network logs, user steps, screenshots ...) as they happen. */
public interface LogsCollector<T> {
    void invoke(T log);
}
