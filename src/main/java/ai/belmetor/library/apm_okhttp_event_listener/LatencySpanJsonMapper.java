/*
 * Turns a call's 16-slot array of ClockSource2 readings into a JSON array string of named phases:
 * DNS, connect, TLS, request upload, server processing and response download. For each phase it
 * takes the first present reading from a start list and from an end list of slot indices. Slot 15,
 * the failure reading, is the usual fallback end. A phase is marked failed when it has no end, or
 * when its end is the failure reading itself.
 */
package ai.belmetor.library.apm_okhttp_event_listener;

import kotlin.collections.ArraysKt;
import kotlin.Result;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.map.Mapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClockSource2;
import kotlin.ResultKt;

public final class LatencySpanJsonMapper implements Mapper {
    /**
     * True when the response body started (slot 13), never finished (slot 14), and a failure (slot
     * 15) was recorded. In that case the download phase ends only at the failure and does not fall
     * back to the response-headers end.
     */
    private final boolean hasIncompleteResponseBody(ClockSource2[] spans) {
        return ArraysKt.getOrNull(spans, 13) != null && ArraysKt.getOrNull(spans, 14) == null && ArraysKt.getOrNull(spans, 15) != null;
    }

    /**
     * The DNS phase runs from slot 1 to DNS end (slot 2), or to the failure reading if DNS never
     * finished.
     */
    private final JSONArray addDnsLookup(JSONArray array, ClockSource2[] spans) throws JSONException {
        return this.addSpan(array, spans, "dns_lkp", new Integer[]{1}, new Integer[]{2, 15});
    }

    /**
     * Returns the same array after appending, or null when the phase has no start reading and so
     * is left out.
     */
    private final JSONArray addSpan(JSONArray array, ClockSource2[] spans, String name, Integer[] startIndices, Integer[] endIndices) throws JSONException {
        JSONObject spanJson =
                this.spanJson(spans, name, startIndices, endIndices);
        if (spanJson != null) {
            return array.put(spanJson);
        }

        return null;
    }

    private final JSONObject spanJson(ClockSource2[] spans, String name, Integer[] startIndices, Integer[] endIndices) throws JSONException {
        ClockSource2 start = this.firstSpan(spans, startIndices);
        ClockSource2 end = this.firstSpan(spans, endIndices);
        return this.buildSpan(spans, name, start, end);
    }

    /**
     * Order gives priority. For example, with {10, 8, 15} the phase ends at request-body end if
     * present, else at request-headers end, else at the failure. Indexing is direct, unlike the
     * getOrNull checks, so an array shorter than 16 throws here; toJson catches and reports that.
     */
    private final ClockSource2 firstSpan(ClockSource2[] spans, Integer[] indices) {
        for (Integer index : indices) {
            ClockSource2 span = spans[index.intValue()];
            if (span != null) {
                return span;
            }
        }

        return null;
    }

    /**
     * True when the request body started (slot 9) but did not finish (slot 10) before a failure
     * (slot 15).
     */
    private final boolean hasRequestBodyFailure(ClockSource2[] spans) {
        return ArraysKt.getOrNull(spans, 9) != null && ArraysKt.getOrNull(spans, 10) == null && ArraysKt.getOrNull(spans, 15) != null;
    }

    /**
     * Equal nanoTime means the end chosen for the phase is the failure reading. For example, a DNS
     * phase ending at slot 2 is not flagged even if a later failure exists. The returned flag is
     * ignored by buildSpan.
     */
    private final boolean markFailed(ClockSource2[] spans, ClockSource2 end, JSONObject json) throws JSONException {
        boolean failed;
        ClockSource2 failure = (ClockSource2) ArraysKt.getOrNull(spans, 15);
        if (failure != null && end.getNanoTime() == failure.getNanoTime()) {
            failed = true;
        } else {
            failed = false;
        }

        if (failed) {
            json.put("fail", true);
        }

        return failed;
    }

    private final JSONArray addRequest(JSONArray array, ClockSource2[] spans) throws JSONException {
        // After a body failure, the upload phase ends only at the failure. Otherwise it ends at
        // body end, then headers end, then the failure.
        return this.addSpan(array, spans, "u_rq", new Integer[]{7}, this.hasRequestBodyFailure(spans) ? new Integer[]{15} : new Integer[]{10, 8, 15});
    }

    private final JSONArray addServer(JSONArray array, ClockSource2[] spans) throws JSONException {
        // An empty start list makes the start null, so no server phase is emitted when the request
        // body failed.
        return this.addSpan(array, spans, "srv_prc", this.hasRequestBodyFailure(spans) ? new Integer[0] : new Integer[]{10, 8}, new Integer[]{11, 15});
    }

    private final JSONArray addResponse(JSONArray array, ClockSource2[] spans) throws JSONException {
        return this.addSpan(array, spans, "d_rt", new Integer[]{11}, this.hasIncompleteResponseBody(spans) ? new Integer[]{15} : new Integer[]{14, 12, 15});
    }

    private final JSONArray addConnect(JSONArray array, ClockSource2[] spans) throws JSONException {
        // Connect ends at TLS start (slot 4) when present, so the TCP handshake is measured apart
        // from TLS. Otherwise it ends at connect end or the failure.
        return this.addSpan(array, spans, "cnct_hs", new Integer[]{3}, new Integer[]{4, 6, 15});
    }

    private final JSONArray addTls(JSONArray array, ClockSource2[] spans) throws JSONException {
        return this.addSpan(array, spans, "tls", new Integer[]{4}, new Integer[]{5, 15});
    }

    /**
     * st_mus is the wall-clock start. dur_mus is the elapsed-clock difference: start 1000 and end
     * 3500 give 2500. With no end, the duration is 0 and the phase is flagged failed.
     */
    private final JSONObject buildSpan(ClockSource2[] spans, String name, ClockSource2 start, ClockSource2 end) throws JSONException {
        if (start == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        json.put("n", name);
        json.put("st_mus", start.getTimestampMicros());
        if (end != null) {
            json.put("dur_mus", end.getElapsedMicros() - start.getElapsedMicros());
            this.markFailed(spans, end, json);
        } else {
            json.put("dur_mus", 0);
            json.put("fail", true);
        }

        return json;
    }

    /**
     * Returns null when every slot is null, and for an empty array. The loop stops at the first
     * filled slot and returns from inside it, so mapping runs once.
     */
    public String toJson(ClockSource2[] spans) {
        int length = spans.length;
        int index = 0;

        // Spans are only mapped when at least one of them was captured.
        while (index < length) {
            if (spans[index] == null) {
                ++index;
                continue;
            }

            // Phases are appended in a fixed order. If one throws, the phases already appended are
            // still returned in the string.
            JSONArray array = new JSONArray();
            Object result;
            try {
                this.addDnsLookup(array, spans);
                this.addConnect(array, spans);
                this.addTls(array, spans);
                this.addRequest(array, spans);
                this.addServer(array, spans);
                result = this.addResponse(array, spans);
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }

            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                IBGDiagnostics.reportNonFatal(error, "Failed to map network latency spans due to an error: " + error.getMessage());
            }

            return array.toString();
        }

        return null;
    }

    /**
     * The argument must be a ClockSource2 array; anything else throws ClassCastException.
     */
    @Override
    public Object map(Object spans) {
        return this.toJson((ClockSource2[]) spans);
    }
}
