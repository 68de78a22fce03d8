/*
 * Holds one multiple-choice option: its text and the id of the question it leads to. It converts
 * to and from a JSON object with keys text and next_question_id, and equals and hashCode use both
 * fields.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class McqOption implements Serializable {
    public final String text;
    public final long nextQuestionId;

    public McqOption(String text, long nextQuestionId) {
        this.text=text;
        this.nextQuestionId = nextQuestionId;
    }

    public final String getText() {
        return this.text;
    }

    public static final Companion Companion = new Companion(null);
    @NotNull
    public final String toJson() throws JSONException {
        final JSONObject o = new JSONObject();
        o.put("text",text);
        o.put("next_question_id",nextQuestionId);

        String jsonString=o.toString();
        return jsonString;
    }

    public final long getNextQuestionId() { return nextQuestionId; }

    @Override
    public boolean equals(Object other) {
        if(this == other) return true;
        if (!(other instanceof McqOption)) return false;
        McqOption o=(McqOption) other;
        // Intrinsics.areEqual is null-safe, so two options with null text compare equal when their
        // ids match.
        if(!Intrinsics.areEqual(text, o.text)) {
            return false;
        } else {
            return nextQuestionId == o.nextQuestionId;
        }
    }

    @Override
    public int hashCode() {
        // 31 times the text hash plus Long.hashCode of the id, built from the same two fields that
        // equals compares.
        int result = text.hashCode();
        result *= 31;
        result += Long.hashCode(nextQuestionId);
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "MCQOption(text=" + text + ", nextQuestionId=" + nextQuestionId + ")";
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final McqOption fromJson(String json) throws JSONException {
            final JSONObject jsonObject = new JSONObject(json);
            // getString and getLong throw JSONException when a key is missing, so
            // {"text":"Yes","next_question_id":4} round-trips but JSON lacking either key produces
            // no option.
            return new McqOption(Objects.requireNonNull(jsonObject.getString("text")),
                    jsonObject.getLong("next_question_id"));
        }
    }
}
