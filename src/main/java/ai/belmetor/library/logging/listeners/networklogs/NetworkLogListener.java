package ai.belmetor.library.logging.listeners.networklogs;

/** Sees each captured network log and returns it, changed or not, or null to drop it. */
public interface NetworkLogListener {
    NetworkLogSnapshot onNetworkLogCaptured(NetworkLogSnapshot networkLog);
}
