/*
 * Turns a pair of (crash JSON, RequestResponse) into a CrashReport. The crash id comes from the
 * "id" field of the response body, and the error name and message come from an "error" object that
 * is stored as a JSON string inside the crash's "title". User attributes are copied with their
 * values turned into strings. Any exception during mapping is wrapped as a failure and passed to
 * Logger2.getOrLog with a null fallback and a message.
 */
package unnamed;

import ai.belmetor.library.map.Mapper;
import kotlin.Result;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.util.extenstions.JsonExtKt;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.MapsKt;

public final class EarlyCrashMapper implements Mapper {
    public static final Companion Companion = new Companion(null);

    public CrashReport mapToCrashMetadata(Pair input) {
        CrashReport crashReport;
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            RequestResponse requestResponse = (RequestResponse) input.getSecond();
            String crashId;
            // With no response, or no id in the body, the result is null and no CrashReport is
            // built.
            if (requestResponse == null || (crashId = extractCrashId(requestResponse)) == null) {
                crashReport = null;
            } else {
                JSONObject error = extractError((JSONObject) input.getFirst());
                String errorMessage = error == null ? null : extractMessage(error);
                String errorName = error == null ? null : extractName(error);
                // A missing name becomes "", while a missing message stays null.
                if (errorName == null) {
                    errorName = "";
                }
                Map<String, String> errorUserAttributes = extractUserAttributes((JSONObject) input.getFirst());
                boolean isValid = StringValidator.isValid(crashId);
                crashReport = new CrashReport(crashId, errorName, "Crash", errorMessage, errorUserAttributes, isValid);
            }
            result = crashReport;
        } catch (Throwable e) {
            Result.Companion companion2 = Result.Companion;
            result = ResultKt.createFailure(e);
        }
        // A JSONException from parsing the body or the title ends up here as a failure value, not
        // as a thrown exception.
        return (CrashReport) Logger2.getOrLog(result, (Object) null, "Failed to map EarlyCrash to CrashMetadata", true);
    }

    public final String extractCrashId(RequestResponse requestResponse) throws JSONException {
        Object responseBody = requestResponse.getResponseBody();
        String crashId = null;
        // Only a String body is parsed, so any other body type gives a null id; a malformed string
        // throws JSONException.
        String body = responseBody instanceof String ? (String) responseBody : null;
        if (body != null) {
            crashId = getStringOrNull(new JSONObject(body), "id");
        }
        return crashId;
    }

    public final String extractMessage(JSONObject jsonObject) {
        return getStringOrNull(jsonObject, "message");
    }

    public final String getStringOrNull(JSONObject jsonObject, String key) {
        Object value;
        try {
            Result.Companion companion = Result.Companion;
            // getString throws when the key is missing; the catch turns that into a failure, and
            // the failure is then turned into null.
            value = jsonObject.getString(key);
        } catch (Throwable e) {
            Result.Companion companion2 = Result.Companion;
            value = ResultKt.createFailure(e);
        }
        if (value instanceof Result.Failure) {
            value = null;
        }
        return (String) value;
    }

    public final JSONObject extractError(JSONObject jsonObject) throws JSONException {
        JSONObject errorObject;
        String title = getStringOrNull(jsonObject, "title");
        // The title is itself JSON text, for example a title of
        // {"error":{"name":"X","message":"Y"}} gives name X and message Y; a missing title or
        // missing "error" object gives null.
        return (title == null || (errorObject = new JSONObject(title).optJSONObject("error")) == null) ? null : errorObject;
    }

    public final String extractName(JSONObject jsonObject) {
        return getStringOrNull(jsonObject, "name");
    }

    public final Map<String, String> extractUserAttributes(JSONObject jsonObject) {
        JSONObject attributesObject = jsonObject.optJSONObject("user_attributes");
        Map attributes = attributesObject == null ? null : JsonExtKt.toMap(attributesObject);
        if (attributes == null) {
            return null;
        }
        LinkedHashMap stringAttributes = new LinkedHashMap(MapsKt.mapCapacity(attributes.size()));
        Iterator it = attributes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // String.valueOf turns a numeric value 42 into "42"; the LinkedHashMap keeps the order
            // in which toMap yields the entries.
            stringAttributes.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return stringAttributes;
    }

    @Override
    public Object map(Object input) {
        return mapToCrashMetadata((Pair) input);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
