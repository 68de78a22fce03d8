package ai.belmetor.library.internal.orchestrator;

import ai.belmetor.library.logging.LoggerRegistry;
import ai.belmetor.library.user.UserStatus;

import java.util.Map;

/**
 * Applies every stored log level entry that is not yet tagged with the given tag to that tag,
 * then saves the log levels.
 */
public class LogLevelSyncAction implements Action {

    private final String tag;

    public LogLevelSyncAction(String tag) {
        this.tag = tag;
    }

    @Override
    public void run() {
        Map<String, Integer> sdkLogsLevels = LoggerRegistry.getLevels();
        for (Map.Entry<String, Integer> userLogsLevel : sdkLogsLevels.entrySet()) {
            String key = userLogsLevel.getKey();
            int value = userLogsLevel.getValue();
            // Entries that already carry the tag are skipped, so repeated runs do not reapply
            // them.
            if (!LoggerRegistry.containsTag(key, tag)) {
                LoggerRegistry.applyLevel(key, value, tag, !UserStatus.isActive());
            }
        }
        // Saved once after the loop, even when nothing changed.
        LoggerRegistry.save();
    }

}
