/*
 * Maps a ReportInfo to a JSONObject. Early state items are copied first as top-level keys, then
 * reported_at, title and threads_details are written, and "handled" is always false. A fixed field
 * written later replaces a state item with the same key. Any failure is rethrown unchecked.
 */
package unnamed;

import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.model.State;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ReportJsonMapper implements Mapper {
    public static final Companion Companion = new Companion(null);

    public ReportJsonMapper() {
    }

    public JSONObject toJson(ReportInfo input) {
        try {
            JSONObject output = new JSONObject();

            State state = input.getState();
            if (state != null) {
                putEarlyStateItems(output, state);
            }

            // The report time comes from the input unless the state carries its own non-zero
            // value.
            Number reportedAt = input.getReportedAt();
            State state2 = input.getState();
            // Leave reported_at out when the state already carries a report time
            if ((state2 != null ? state2.getReportedAt() : 0L) != 0L) {
                reportedAt = null;
            }

            if (reportedAt != null) {
                output.put("reported_at", reportedAt.longValue());
            }

            String title = input.getTitle();
            if (title != null) {
                output.put("title", title);
            }
            String threadsDetails = input.getThreadsDetails();
            if (threadsDetails != null) {
                output.put("threads_details", threadsDetails);
            }
            output.put("handled", false);

            return output;
        } catch (Throwable thrown) {
            // JSONException and any other throwable escape as they are, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    public final void putStateItem(JSONObject output, State.StateItem stateItem) throws JSONException {
        // Items with a null key or a null value are skipped.
        String key = stateItem.getKey();
        if (key != null) {
            Object value = stateItem.getValue();
            if (value != null) {
                output.put(key, value);
            }
        }
    }

    public final void putEarlyStateItems(JSONObject output, State state) throws JSONException {
        Iterable items = state.getEarlyStateItems();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            State.StateItem stateItem = (State.StateItem) next;
            putStateItem(output, stateItem);
        }
    }

    @Override
    public Object map(Object input) {
        JSONObject output = toJson((ReportInfo) input);
        return output;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
