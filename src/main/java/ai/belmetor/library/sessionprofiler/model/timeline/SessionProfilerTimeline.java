/*
 * Collects a session's device samples into five concurrent queues (battery, connectivity,
 * orientation, memory, storage) and turns them into a versioned JSON document and back. Callers
 * append samples with the add methods, call trim to cap each queue at a per-minute count, and call
 * toJson, which first rewrites every entry's time from its queue position. Battery, connectivity
 * and orientation use the low-frequency count, and memory and storage use the high-frequency
 * count. All counts and the trim duration pass through the core limit constraint applier. Total
 * storage is read from the device at construction, not from JSON.
 */
package ai.belmetor.library.sessionprofiler.model.timeline;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.io.Serializable;
import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionProfilerTimeline implements Serializable {
    private static final long serialVersionUID = 1105162041950151401L;

    private static final String KEY_VERSION = "version";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_BATTERY = "battery";
    private static final String KEY_TIMELINE = "timeline";
    private static final String KEY_CONNECTIVITY = "connectivity";
    private static final String KEY_MEMORY = "memory";
    private static final String KEY_STORAGE = "storage";
    private static final String KEY_ORIENTATION = "orientation";
    private static final int VERSION_NUMBER = 1;
    public static final int TIME_INTERVAL_HIGH_FREQUENCY = 1_000;
    public static final int TIME_INTERVAL_LOW_FREQUENCY = 2_000;
    private static final int COUNT_OF_HIGH_FREQUENCY_ELEMENTS_IN_MINUTE = 60;
    private static final int COUNT_OF_LOW_FREQUENCY_ELEMENTS_IN_MINUTE = 30;

    private static final int DURATION_TO_TRIM = 60_000;

    /**
     * These fields are not final because fromJson swaps in parsed queues. As ConcurrentLinkedQueue
     * instances they can be added to while trim or toJson iterate, and adjustTime and toJsonArray
     * iterate them without copying.
     */
    private Queue<TimelineEntry> batteryStates = new ConcurrentLinkedQueue<>();
    private Queue<TimelineEntry> connectivityStates = new ConcurrentLinkedQueue<>();
    private Queue<TimelineEntry> memoryUsages = new ConcurrentLinkedQueue<>();
    private Queue<TimelineEntry> storageUsages = new ConcurrentLinkedQueue<>();
    private Queue<TimelineEntry> orientationModes = new ConcurrentLinkedQueue<>();

    private final long totalStorage;

    /**
     * Total storage is captured once here, so a timeline built by fromJson reports the current
     * device's total, not a stored one.
     */
    public SessionProfilerTimeline() {
        this.totalStorage = DeviceStateProvider.getTotalStorage();
    }

    public void addBatteryState(BatteryState datum) {
        batteryStates.add(datum);
    }

    public void addBatteryState(float batteryLevel, boolean isBatteryPlugged) {
        batteryStates.add(new BatteryState(batteryLevel, isBatteryPlugged));
    }

    public void addConnectivityState(ConnectivityState datum) {
        connectivityStates.add(datum);
    }

    public void addMemoryUsage(ByteUsage datum) {
        memoryUsages.add(datum);
    }

    public void addStorageUsage(ByteUsage datum) {
        storageUsages.add(datum);
    }

    public void addScreenOrientation(ScreenOrientation datum) {
        orientationModes.add(datum);
    }

    public Queue<TimelineEntry> getBatteryStates() {
        return batteryStates;
    }

    public Queue<TimelineEntry> getConnectivityStates() {
        return connectivityStates;
    }

    public Queue<TimelineEntry> getMemoryUsages() {
        return memoryUsages;
    }

    public Queue<TimelineEntry> getStorageUsages() {
        return storageUsages;
    }

    public Queue<TimelineEntry> getOrientationModes() {
        return orientationModes;
    }

    public long getTotalStorage() {
        return totalStorage;
    }

    /**
     * The base count of 60 per minute passes through the limit constraint applier on each call, so
     * the value used for trimming and time spreading can differ from the constant.
     */
    public static int getCountOfHighFrequencyElements() {
        return CoreServiceLocator.getLimitConstraintApplier().applyConstraints(COUNT_OF_HIGH_FREQUENCY_ELEMENTS_IN_MINUTE);
    }

    public static int getCountOfLowFrequencyElements() {
        return CoreServiceLocator.getLimitConstraintApplier().applyConstraints(COUNT_OF_LOW_FREQUENCY_ELEMENTS_IN_MINUTE);
    }

    private static int getDurationToTrim() {
        return CoreServiceLocator.getLimitConstraintApplier().applyConstraints(DURATION_TO_TRIM);
    }

    /**
     * The sampling intervals of 1000 and 2000 ms go through the same constraint applier; this
     * class only exposes them.
     */
    public static int getTimeIntervalHighFrequency() {
        return CoreServiceLocator.getLimitConstraintApplier().applyConstraints(TIME_INTERVAL_HIGH_FREQUENCY);
    }

    public static int getTimeIntervalLowFrequency() {
        return CoreServiceLocator.getLimitConstraintApplier().applyConstraints(TIME_INTERVAL_LOW_FREQUENCY);
    }

    /**
     * Serializes the timeline to JSON after spreading the entries' timestamps over the trim duration.
     *
     * @return the timeline in json format
     */
    public JSONObject toJson() {
        // Timestamps are overwritten in place before writing, so every toJson call replaces the
        // times stored on the entries with position-based values.
        adjustTime(batteryStates, getCountOfLowFrequencyElements());
        adjustTime(connectivityStates, getCountOfLowFrequencyElements());
        adjustTime(orientationModes, getCountOfLowFrequencyElements());
        adjustTime(memoryUsages, getCountOfHighFrequencyElements());
        adjustTime(storageUsages, getCountOfHighFrequencyElements());

        JSONObject jsonObject = new JSONObject();
        try {
            // The storage section also carries a total key holding the device total captured at
            // construction; on JSONException the trace is printed and the partly filled object is
            // still returned.
            jsonObject.put(KEY_VERSION, VERSION_NUMBER)
                    .put(KEY_PLATFORM, "Android")
                    .put(KEY_BATTERY, getTimelineJSONObject(batteryStates))
                    .put(KEY_ORIENTATION, getTimelineJSONObject(orientationModes))
                    .put(KEY_BATTERY, getTimelineJSONObject(batteryStates))
                    .put(KEY_CONNECTIVITY, getTimelineJSONObject(connectivityStates))
                    .put(KEY_MEMORY, getTimelineJSONObject(memoryUsages))
                    .put(KEY_STORAGE, getTimelineJSONObject(storageUsages)
                            .put("total", getTotalStorage()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Trims the entire timeline queues to the maximum elements accepted in a minute.
     * <p>
     * Elements beyond this are removed from the head of each queue.
     */
    public SessionProfilerTimeline trim() {
        return trim(1);
    }

    /**
     * Each cap is the per-minute count scaled by timeFactor and rounded. For example, a
     * low-frequency count of 30 with factor 2.5 keeps the newest 75 battery entries.
     */
    public SessionProfilerTimeline trim(float timeFactor) {
        try {
            trimQueue(batteryStates, Math.round(getCountOfLowFrequencyElements() * timeFactor));
            trimQueue(connectivityStates, Math.round(getCountOfLowFrequencyElements() * timeFactor));
            trimQueue(orientationModes, Math.round(getCountOfLowFrequencyElements() * timeFactor));
            trimQueue(memoryUsages, Math.round(getCountOfHighFrequencyElements() * timeFactor));
            trimQueue(storageUsages, Math.round(getCountOfHighFrequencyElements() * timeFactor));
        } catch (OutOfMemoryError error) {
            InstabugCore.reportError(error, "OOM while trimming session profiler timeline");
            BelmetorSDKLogger.e("BELMETOR-Core", "OOM while trimming session profiler timeline", error);
        }
        return this;
    }

    private JSONObject getTimelineJSONObject(Collection<TimelineEntry> timelineData) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.put(KEY_TIMELINE, TimelineEntry.toJsonArray(timelineData));
    }

    /**
     * Sections are parsed in the order battery, connectivity, orientation, memory, storage. If one
     * is missing or malformed, the JSONException is printed, earlier sections stay and later ones
     * remain empty. The storage total key is not read back.
     */
    public static SessionProfilerTimeline fromJson(JSONObject jsonObject) {
        SessionProfilerTimeline timeline = new SessionProfilerTimeline();
        try {
            timeline.batteryStates = BatteryState.fromJsonArray(jsonObject.getJSONObject(KEY_BATTERY)
                    .getJSONArray(KEY_TIMELINE));
            timeline.connectivityStates = ConnectivityState.fromJsonArray(jsonObject.getJSONObject(KEY_CONNECTIVITY)
                    .getJSONArray(KEY_TIMELINE));
            timeline.orientationModes = ScreenOrientation.fromJsonArray(jsonObject.getJSONObject(KEY_ORIENTATION)
                    .getJSONArray(KEY_TIMELINE));
            timeline.memoryUsages = ByteUsage.fromJsonArray(jsonObject.getJSONObject(KEY_MEMORY)
                    .getJSONArray(KEY_TIMELINE));
            timeline.storageUsages = ByteUsage.fromJsonArray(jsonObject.getJSONObject(KEY_STORAGE)
                    .getJSONArray(KEY_TIMELINE));
            return timeline;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timeline;
    }

    /**
     * Spreads the entries' timestamps evenly over the trim duration, based on the expected
     * number of elements in a minute.
     */
    public static void adjustTime(Collection<TimelineEntry> timelineData, float maxElementsInMinute) {
        int index = 0;
        // Any input other than a ConcurrentLinkedQueue is copied for iteration; the copy holds the
        // same entries, so setTime still changes the caller's objects.
        if (!(timelineData instanceof ConcurrentLinkedQueue)) {
            timelineData = new ConcurrentLinkedQueue<>(timelineData);
        }
        for (TimelineEntry datum : timelineData) {
            // Position becomes milliseconds over the trim duration, rounded to the nearest 10 ms
            // and expressed in seconds. With 30 elements per minute and a 60000 ms duration, index
            // 1 gives 1/30 × 60000 = 2000 ms, 200 after dividing by 10, so 2.0 s; index 29 gives
            // 58.0 s. Null entries still advance the index.
            double seconds = Math.round((long) (((float) index / maxElementsInMinute) * getDurationToTrim()) / 10.0) / 100.0;
            if (datum != null) {
                datum.setTime(seconds);
            }
            index++;
        }
    }

    /**
     * Trims the queue to a provided max value, if larger than the max value
     *
     * @param timelineQueue the queue to trim
     * @param maxElements   maximum elements to retain
     * @return the same queue but trimmed
     */
    public static Queue<TimelineEntry> trimQueue(Queue<TimelineEntry> timelineQueue, int maxElements) {
        // The oldest entries leave from the head, since add appends at the tail; a maxElements of
        // zero empties the queue.
        while (timelineQueue.size() > maxElements) {
            timelineQueue.poll();
        }
        return timelineQueue;
    }
}
