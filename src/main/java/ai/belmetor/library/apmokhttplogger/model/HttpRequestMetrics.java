/*
 * Stores one HTTP call's timing by widening a nanosecond window with each min and max reading and
 * keeping the earliest start time.
 */
package ai.belmetor.library.apmokhttplogger.model;

import unnamed.BaseNetworkTransaction;

public final class HttpRequestMetrics extends BaseNetworkTransaction implements HttpRequestData {
    private long maxNanos;
    private long minNanos;
    private Long startTime;
    private long totalDuration;

    public long getMinNanos() {
        return minNanos;
    }

    @Override
    public void setMinNanos(long minNanos) {
        // A stored value of zero or less counts as unset, so the reading replaces it; otherwise
        // the smaller value is kept.
        this.minNanos = this.minNanos > 0 ? Math.min(this.minNanos, minNanos) : minNanos;
    }

    public long getMaxNanos() {
        return maxNanos;
    }

    @Override
    public void setMaxNanos(long maxNanos) {
        this.maxNanos = Math.max(this.maxNanos, maxNanos);
    }

    /**
     * With max 5,000,000,000 ns and min 2,000,000,000 ns the span is 3000 ms; an explicit total of
     * 4000 would win instead.
     */
    @Override
    public long getTotalDuration() {
        // Nanosecond span converted to milliseconds
        return Math.max((this.getMaxNanos() - this.getMinNanos()) / 1000000L, totalDuration);
    }

    @Override
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    @Override
    public Long getStartTime() {
        return this.startTime;
    }

    @Override
    public void setStartTime(Long startTime) {
        // The earliest start wins only when the stored time is positive and the new one is
        // non-null; otherwise the argument replaces it.
        this.startTime = this.startTime != null && this.startTime > 0 && startTime != null
                ? Long.valueOf(Math.min(this.startTime != null ? this.startTime : 0L, startTime))
                : startTime;
    }
}
