package ai.belmetor.library.sessionreplay.model;

import ai.belmetor.library.sessionreplay.di.SessionReplayDependencies;

/**
 * Contains SR log entry utilities.
 */
public abstract class SRLogTypes {
    /**
     * Resolves the log type id for the entry from the session configurations.
     *
     * @param entry SR entry to resolve the id for.
     * @return The id of the entry.
     */
    public static final int resolveLogTypeId(SRLogEntry entry) {
        // A null entry throws NullPointerException before the configurations are consulted.
        entry.getClass();
        return SessionReplayDependencies.getSessionConfigurations().getLogTypeId(entry.getLogType());
    }
}
