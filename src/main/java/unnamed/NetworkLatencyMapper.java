/*
 * Turns an array of TimeCapture values, addressed by fixed slot numbers, into a JSON array of
 * named timing spans. mapToJson calls the six build methods in a fixed order; each picks the first
 * present capture from a list of start slots and from a list of end slots and appends a span
 * object through addSpan. Slot 15 is the fallback end of every span and the reference for marking
 * failures. Any throwable during building is reported as non-fatal, and the spans built up to that
 * point are still returned.
 */
package unnamed;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import kotlin.Result;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.model.TimeCapture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.ResultKt;

public final class NetworkLatencyMapper implements Mapper {

    public String mapToJson(TimeCapture[] timeCaptures) {
        Object result;
        // The loop only checks that some capture is non-null: it returns on the first one,
        // building all spans from the whole array, and an empty or all-null array yields null.
        for (TimeCapture timeCapture : timeCaptures) {
            if (timeCapture == null) {
                continue;
            }

            JSONArray spans = new JSONArray();

            try {
                Result.Companion companion = Result.Companion;
                this.buildDnsSpan(spans, timeCaptures);
                this.buildConnectSpan(spans, timeCaptures);
                this.buildTlsSpan(spans, timeCaptures);
                this.buildUploadSpan(spans, timeCaptures);
                this.buildServerProcessingSpan(spans, timeCaptures);
                // result is the last build call's return value; on success it is never a
                // Result.Failure, so only the catch path leads to the report below.
                result = this.buildDownloadSpan(spans, timeCaptures);
            } catch (Throwable t) {
                Result.Companion companion = Result.Companion;
                result = ResultKt.createFailure(t);
            }

            Throwable e = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (e != null) {
                IBGDiagnostics.reportNonFatal(e, "Failed to map network latency spans due to an error: " + e.getMessage());
            }

            return spans.toString();
        }

        return null;
    }

    public final JSONArray buildDnsSpan(JSONArray spans, TimeCapture[] timeCaptures) throws JSONException {
        // If slot 2 is empty and slot 15 is set, this span ends at slot 15's capture, and
        // markFailureIfSameTime then sets fail to true because that end is slot 15 itself.
        return this.addSpan(spans, timeCaptures, "dns_lkp", new int[]{1}, new int[]{2, 15});
    }

    public final JSONArray buildConnectSpan(JSONArray spans, TimeCapture[] timeCaptures) throws JSONException {
        return this.addSpan(spans, timeCaptures, "cnct_hs", new int[]{3}, new int[]{4, 6, 15});
    }

    public final JSONArray buildTlsSpan(JSONArray spans, TimeCapture[] timeCaptures) throws JSONException {
        return this.addSpan(spans, timeCaptures, "tls", new int[]{4}, new int[]{5,15});
    }

    public final JSONArray buildUploadSpan(JSONArray spans, TimeCapture[] timeCaptures) throws JSONException {
        int[] endIndices;
        // When the request condition holds, the upload span ends only at slot 15 and
        // buildServerProcessingSpan gets no start slots, so no srv_prc span is added.
        if (this.hasRequestSpanIndices(timeCaptures)) {
            endIndices = new int[]{15};
        } else {
            endIndices = new int[]{10, 8, 15};
        }

        return this.addSpan(spans, timeCaptures, "u_rq", new int[]{7}, endIndices);
    }

    public final JSONArray buildDownloadSpan(JSONArray spans, TimeCapture[] timeCaptures) throws JSONException {
        int[] endIndices;
        if (this.hasResponseSpanIndices(timeCaptures)) {
            endIndices = new int[]{15};
        } else {
            endIndices = new int[]{14, 12, 15};
        }

        return this.addSpan(spans, timeCaptures, "d_rt", new int[]{11}, endIndices);
    }

    public final JSONArray buildServerProcessingSpan(JSONArray spans, TimeCapture[] timeCaptures) throws JSONException {
        int[] startIndices;
        if (this.hasRequestSpanIndices(timeCaptures)) {
            startIndices = new int[0];
        } else {
            startIndices = new int[]{10, 8};
        }
        return this.addSpan(spans, timeCaptures, "srv_prc", startIndices, new int[]{11, 15});
    }

    public final JSONArray addSpan(JSONArray spans, TimeCapture[] timeCaptures, String name, int[] startIndices, int[] endIndices
    ) throws JSONException {
        JSONObject span = this.buildSpanFromIndices(timeCaptures, name, startIndices, endIndices);
        // A span without a start capture is dropped, and the method then returns null rather than
        // the array.
        return span != null ? spans.put(span) : null;
    }

    public final JSONObject buildSpanFromIndices(TimeCapture[] timeCaptures, String name, int[] startIndices, int[] endIndices) throws JSONException {
        TimeCapture start = this.findFirstCapture(timeCaptures, startIndices);
        TimeCapture end = this.findFirstCapture(timeCaptures, endIndices);
        return this.buildSpan(timeCaptures, name, start, end);
    }

    public final JSONObject buildSpan(TimeCapture[] timeCaptures, String name, TimeCapture start, TimeCapture end) throws JSONException {
        if (start == null) {
            return null;
        } else {
            JSONObject json = new JSONObject();
            json.put("n", name);
            // The start uses getTimeStampMus while the duration is a difference of getTimeMus
            // values: start 1000 and end 1750 give dur_mus 750.
            json.put("st_mus", start.getTimeStampMus());
            if (end != null) {
                json.put("dur_mus", end.getTimeMus() - start.getTimeMus());
                this.markFailureIfSameTime(timeCaptures, end, json);
            } else {
                // With no end capture the span is still emitted, with zero duration and fail set.
                json.put("dur_mus", 0);
                json.put("fail", true);
            }

            return json;
        }
    }

    public final TimeCapture findFirstCapture(TimeCapture[] timeCaptures, int[] indices) {
        Number found = null;
        int length = indices.length;

        for(int i = 0; i < length; ++i) {
            int index = indices[i];
            if (timeCaptures[index] != null) {
                found = index;
                break;
            }
        }

        if (found != null) {
            return timeCaptures[found.intValue()];
        }

        return null;
    }

    public final boolean hasRequestSpanIndices(TimeCapture[] timeCaptures) {
        return ArrayAccess.getOrNull(timeCaptures,9) != null && ArrayAccess.getOrNull(timeCaptures,10) == null && ArrayAccess.getOrNull(timeCaptures,15) != null;
    }

    public final boolean hasResponseSpanIndices(TimeCapture[] timeCaptures) {
        return ArrayAccess.getOrNull(timeCaptures,13) != null && ArrayAccess.getOrNull(timeCaptures,14) == null && ArrayAccess.getOrNull(timeCaptures,15) != null;
    }

    public final boolean markFailureIfSameTime(TimeCapture[] timeCaptures, TimeCapture end, JSONObject json) throws JSONException {
        TimeCapture last = (TimeCapture)ArrayAccess.getOrNull(timeCaptures,15);
        if (last != null) {
            // Compares nanosecond times, so an end that is slot 15's own capture always matches
            // and marks the span failed.
            if (end.getTimeNano() == last.getTimeNano()) {
                json.put("fail", true);
                return true;
            }
        }
        return false;
    }

    @Override
    public Object map(Object input) {
        return this.mapToJson((TimeCapture[])input);
    }
}
