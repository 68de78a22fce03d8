/*
 * Collects per-call timing readings from network callbacks into a 16-slot array, one slot per
 * event, held in a synchronized weak map keyed by Call. Each callback hands a Runnable to the
 * executor function, and any Throwable is reported as a non-fatal rather than thrown. callEnd must
 * come first for a call: it starts the repository log and creates the array, and writes for a call
 * without an array are dropped. callFailed and callFailedWithSpan remove the array, fill the
 * repository's log entry with start time, nanoTime bounds and the mapper's JSON when the feature
 * is enabled, then end the log. Synchronizing on the Call serializes all access to one call's
 * slots.
 */
package ai.belmetor.library.apm_okhttp_event_listener;

import kotlin.collections.ArraysKt;
import ai.belmetor.library.apm_network_log_repository.NetworkLogRepository;
import ai.belmetor.library.apmokhttplogger.model.HttpRequestData;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.map.Mapper;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;

import unnamed.ClockSource2;
import unnamed.Features;
import kotlin.jvm.functions.Function1;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

public final class OkHttpLatencyListener implements LatencyEventCallbacks {
    /**
     * Each Runnable is only passed to this function; when and on which thread it runs is up to the
     * function supplied.
     */
    private final Function1 executor;
    private final Mapper mapper;
    private final NetworkLogRepository repository;
    /**
     * Weak keys let an entry go once its Call is no longer referenced elsewhere; the synchronized
     * wrapper guards the map's own structure.
     */
    private final Map spansByCall;

    /**
     * Fills the log entry from the slots. The start time is slot 0's wall-clock micros, or 0 if
     * absent. minNanos is slot 0's nanoTime. maxNanos is the largest nanoTime, counting null slots
     * as 0; for example, readings 100, none and 250 give 250.
     */
    private final void populateModel(HttpRequestData model, Call call, ClockSource2[] spans) {
        synchronized (call) {
            ClockSource2 first = spans[0];
            model.setStartTime(first != null ? Long.valueOf(first.getTimestampMicros()) : Long.valueOf(0L));
            ClockSource2 start = spans[0];
            model.setMinNanos(start != null ? start.getNanoTime() : 0L);
            Long maxNanos;
            if (spans.length == 0) {
                maxNanos = null;
            } else {
                ClockSource2 firstSpan = spans[0];
                maxNanos = firstSpan != null ? firstSpan.getNanoTime() : 0L;
                // IntRange is inclusive, so this visits slots 1 through the last; slot 0 already
                // seeded the maximum.
                IntIterator iterator = new IntRange(1, ArraysKt.getLastIndex(spans)).iterator();
                while (iterator.hasNext()) {
                    ClockSource2 span = spans[iterator.nextInt()];
                    Long nanos = span != null ? span.getNanoTime() : 0L;
                    if (maxNanos.compareTo(nanos) < 0) {
                        maxNanos = nanos;
                    }
                }
            }
            model.setMaxNanos(maxNanos != null ? maxNanos.longValue() : 0L);
            // The mapper returns null when no slot is set, and that null is stored as is.
            model.setLatencySpansJsonString((String) this.mapper.map(spans));
        }
    }

    /**
     * Writes a reading, first clearing this slot and all later ones if the slot was already
     * filled. For example, a second connect start (slot 3) wipes slots 3 to 15, then stores the
     * new reading. Returns null, recording nothing, when the call has no array.
     */
    private final ClockSource2[] putSpan(Call call, int index, ClockSource2 time) {
        ClockSource2[] spans;
        synchronized (call) {
            spans = this.getSpans(call);
            if (spans != null) {
                this.clearSpansFrom(spans, index, call);
                spans[index] = time;
            } else {
                spans = null;
            }
        }
        return spans;
    }

    /**
     * Keeps the first reading and ignores later ones. Call start therefore takes whichever of DNS,
     * connect, request-headers or request-body start arrives first.
     */
    private final ClockSource2[] putSpanIfAbsent(Call call, int index, ClockSource2 time) {
        ClockSource2[] spans;
        synchronized (call) {
            spans = this.getSpans(call);
            if (spans != null) {
                if (spans[index] == null) {
                    spans[index] = time;
                }
            } else {
                spans = null;
            }
        }
        return spans;
    }

    private final ClockSource2[] getSpans(Call call) {
        return (ClockSource2[]) this.spansByCall.get(call);
    }

    // A repeated event drops the earlier one and every span recorded after it.
    private final void clearSpansFrom(ClockSource2[] spans, int index, Call call) {
        // The lock is re-entrant, so nesting inside putSpan's lock on the same call is allowed.
        // Clearing from slot 7 on a 16-slot array nulls slots 7 through 15, including any failure
        // reading.
        synchronized (call) {
            if (spans[index] != null) {
                int lastIndex = ArraysKt.getLastIndex(spans);
                if (index <= lastIndex) {
                    while (true) {
                        spans[index] = null;
                        if (index == lastIndex) {
                            break;
                        }
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Finalizes a call at most once, since the removal makes later calls return null. endLog runs
     * only when an array existed, with its second Kotlin parameter left at its default. The log
     * entry is filled only when the feature is enabled and the repository has an entry for this
     * call.
     */
    private final ClockSource2[] takeSpans(Call call) {
        ClockSource2[] result;
        synchronized (call) {
            ClockSource2[] spans = (ClockSource2[]) this.spansByCall.get(call);
            result = null;
            if (spans != null) {
                if (Features.instance.isEnabled()) {
                    HttpRequestData model = this.repository.getLog(call);
                    if (model != null) {
                        this.populateModel(model, call, spans);
                    }
                }
                NetworkLogRepository.defaults.endLog$default(this.repository, call, null, 2, null);
                result = (ClockSource2[]) this.spansByCall.remove(call);
            }
        }
        return result;
    }

    // One slot per latency event: slot 0 holds the call start, slot 15 the failure.
    private final void createSpans(Call call) {
        ClockSource2[] spans = new ClockSource2[16];

        for (int i = 0; i < 16; ++i) {
            spans[i] = null;
        }

        this.spansByCall.put(call, spans);
    }

    /**
     * Slot 0 keeps the earliest of the start events that call this.
     */
    private final ClockSource2[] putCallStart(Call call, ClockSource2 time) {
        return this.putSpanIfAbsent(call, 0, time);
    }

    /**
     * Uses if-absent, so an earlier response failure in slot 15 is not replaced by the call-level
     * one.
     */
    private final ClockSource2[] putFailureSpan(Call call, ClockSource2 time) {
        return this.putSpanIfAbsent(call, 15, time);
    }

    /**
     * The executor decides where event handling runs, the mapper turns slots into JSON, and the
     * repository owns the log entries that takeSpans fills and ends.
     */
    public OkHttpLatencyListener(Function1 executor, Mapper mapper, NetworkLogRepository repository) {
        super();
        this.executor = executor;
        this.mapper = mapper;
        this.repository = repository;
        Map map = Collections.synchronizedMap(new WeakHashMap<>());
        this.spansByCall = map;
    }

    @Override
    public void dnsStart(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putCallStart(call, time);
                    OkHttpLatencyListener.this.putSpan(call, 1, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void dnsEnd(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putSpan(call, 2, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void connectStart(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putCallStart(call, time);
                    OkHttpLatencyListener.this.putSpan(call, 3, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void secureConnectStart(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putSpan(call, 4, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void secureConnectEnd(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putSpan(call, 5, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void connectEnd(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putSpan(call, 6, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void requestHeadersStart(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putCallStart(call, time);
                    OkHttpLatencyListener.this.putSpan(call, 7, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void requestHeadersEnd(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putSpan(call, 8, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void requestBodyStart(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putCallStart(call, time);
                    OkHttpLatencyListener.this.putSpan(call, 9, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void requestBodyEnd(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putSpan(call, 10, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void responseHeadersStart(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putSpan(call, 11, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void responseHeadersEnd(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putSpan(call, 12, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void responseBodyStart(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putSpan(call, 13, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void responseBodyEnd(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putSpan(call, 14, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void responseFailed(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putSpan(call, 15, time);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void callEnd(final Call call) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (Features.instance.isEnabled()) {
                        OkHttpLatencyListener.this.repository.startLog(call);
                        OkHttpLatencyListener.this.createSpans(call);
                    }
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void callFailed(final Call call) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.takeSpans(call);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void callFailedWithSpan(final Call call, final ClockSource2 time) {
        this.executor.invoke(new Runnable() {
            @Override
            public final void run() {
                try {
                    OkHttpLatencyListener.this.putFailureSpan(call, time);
                    OkHttpLatencyListener.this.takeSpans(call);
                } catch (Throwable e) {
                    IBGDiagnostics.reportNonFatal(e, "Error occurred while capturing network latency spans: " + e.getMessage());
                }

            }
        });
    }
}
