package ai.belmetor.library.internal.orchestrator;

/**
 * One step the SDK runs on its own (disposing old data, syncing log levels ...).
 */
public interface Action {
    void run();
}
