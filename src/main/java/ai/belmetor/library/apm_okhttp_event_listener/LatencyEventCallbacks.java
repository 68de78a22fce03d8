/*
 * Declares one callback per network-call latency event. Each one receives the okhttp Call, and
 * most also receive a ClockSource2 reading. OkHttpLatencyListener implements these callbacks by
 * storing each reading in a per-call slot array.
 */
package ai.belmetor.library.apm_okhttp_event_listener;

import okhttp3.Call;

import unnamed.ClockSource2;

public interface LatencyEventCallbacks {
    void dnsStart(Call call, ClockSource2 time);
    void dnsEnd(Call call, ClockSource2 time);
    void connectStart(Call call, ClockSource2 time);
    void secureConnectStart(Call call, ClockSource2 time);
    void secureConnectEnd(Call call, ClockSource2 time);
    void connectEnd(Call call, ClockSource2 time);
    void requestHeadersStart(Call call, ClockSource2 time);
    void requestHeadersEnd(Call call, ClockSource2 time);
    void requestBodyStart(Call call, ClockSource2 time);
    void requestBodyEnd(Call call, ClockSource2 time);
    void responseHeadersStart(Call call, ClockSource2 time);
    void responseHeadersEnd(Call call, ClockSource2 time);
    void responseBodyStart(Call call, ClockSource2 time);
    void responseBodyEnd(Call call, ClockSource2 time);
    void responseFailed(Call call, ClockSource2 time);
    /**
     * These two callbacks carry no reading. In OkHttpLatencyListener, callEnd opens the call's log
     * and slot array, and callFailed closes them without recording a failure time.
     */
    void callFailed(Call call);
    void callEnd(Call call);
    void callFailedWithSpan(Call call, ClockSource2 time);
}
