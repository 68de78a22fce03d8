/*
 * Wraps each UserStep in an entry whose log type is USER_STEP and passes it to the collector given
 * to create. The entry keeps a reference to the step and builds its JSON only when getSrJsonRep is
 * called, so changes made to the step before then appear in the output.
 */
package ai.belmetor.library.logscollection;

import ai.belmetor.library.model.UserStep;
import ai.belmetor.library.sessionreplay.model.SRLogEntry;

import org.json.JSONException;
import org.json.JSONObject;

/** Hands user steps to a logs collector as "USER_STEP" log entries. */
public final class UserStepsCollector {
    private final LogsCollector<SRLogEntry> collector;

    private UserStepsCollector(LogsCollector<SRLogEntry> collector) {
        this.collector = collector;
    }

    /**
     * The raw LogsCollector is used as a LogsCollector of SRLogEntry through an unchecked
     * conversion.
     */
    public static UserStepsCollector create(LogsCollector collector) {
        return new UserStepsCollector(collector);
    }

    public void invoke(UserStep step) {
        collector.invoke(new UserStepLog(step));
    }

    /** A user step as a log entry; its JSON is built when asked for. */
    private static final class UserStepLog implements SRLogEntry {
        private final UserStep step;

        UserStepLog(UserStep step) {
            this.step = step;
        }

        @Override
        public JSONObject getSrJsonRep() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("timestamp", step.getTimeStamp());
            json.put("log_type", getLogType());
            // JSONObject.put with a null value removes the key, so a step with a null type or
            // message produces JSON without that field.
            json.put("type", step.getType());
            json.put("message", step.getMessage());
            return json;
        }

        @Override
        public String getLogType() {
            return "USER_STEP";
        }
    }
}
