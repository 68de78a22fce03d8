/*
 * Collects frame timings into histograms: for each enabled metric, a SparseIntArray counts how
 * many frames took each whole number of milliseconds. metricMask selects metrics by bit, with bit
 * 1<<i enabling slot i of a nine-slot array. addActivity creates any missing arrays and attaches
 * one shared listener to the activity's window. The listener runs on a static HandlerThread
 * created on first use and shared by every instance. getMetrics, removeActivity and reset hand
 * back the arrays themselves.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseIntArray;
import android.view.FrameMetrics;
import android.view.Window;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class FrameMetricsAggregator {
    public final FrameMetricsAggregatorBase aggregator;

    public FrameMetricsAggregator() {
        // Mask 1 enables only slot 0.
        aggregator = new FrameMetricsAggregatorImpl(1);
    }

    public FrameMetricsAggregator(int metricMask) {
        aggregator = new FrameMetricsAggregatorImpl(metricMask);
    }

    public void addActivity(Activity activity) {
        aggregator.addActivity(activity);
    }

    public SparseIntArray[] getMetrics() {
        return aggregator.getMetrics();
    }

    public SparseIntArray[] removeActivity(Activity activity) {
        return aggregator.removeActivity(activity);
    }

    public SparseIntArray[] reset() {
        return aggregator.reset();
    }

    public static abstract class FrameMetricsAggregatorBase {
        public abstract void addActivity(Activity activity);

        public abstract SparseIntArray[] getMetrics();

        public abstract SparseIntArray[] removeActivity(Activity activity);

        public abstract SparseIntArray[] reset();
    }

    public static class FrameMetricsAggregatorImpl extends FrameMetricsAggregatorBase {
        /**
         * Static, so every aggregator in the process gets its callbacks on the same thread.
         */
        public static Handler sHandler;
        public static HandlerThread sHandlerThread;
        public final ArrayList activities;
        public int metricMask;
        public SparseIntArray[] metrics;
        public Window.OnFrameMetricsAvailableListener frameMetricsListener;

        public FrameMetricsAggregatorImpl(int mask) {
            // Nine slots, one for each mask bit from 1 to 256; a slot stays null until addActivity
            // finds its bit set.
            metrics = new SparseIntArray[9];
            activities = new ArrayList();
            frameMetricsListener = new Window.OnFrameMetricsAvailableListener() {
                public void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
                    // Each set bit 1<<i feeds metrics[i] with one FrameMetrics value;
                    // recordDuration skips a slot that is still null.
                    if ((metricMask & 1) != 0) {
                        recordDuration(metrics[0], frameMetrics.getMetric(8));
                    }
                    if ((metricMask & 2) != 0) {
                        recordDuration(metrics[1], frameMetrics.getMetric(1));
                    }
                    if ((metricMask & 4) != 0) {
                        recordDuration(metrics[2], frameMetrics.getMetric(3));
                    }
                    if ((metricMask & 8) != 0) {
                        recordDuration(metrics[3], frameMetrics.getMetric(4));
                    }
                    if ((metricMask & 16) != 0) {
                        recordDuration(metrics[4], frameMetrics.getMetric(5));
                    }
                    if ((metricMask & 64) != 0) {
                        recordDuration(metrics[6], frameMetrics.getMetric(7));
                    }
                    if ((metricMask & 32) != 0) {
                        recordDuration(metrics[5], frameMetrics.getMetric(6));
                    }
                    if ((metricMask & 128) != 0) {
                        recordDuration(metrics[7], frameMetrics.getMetric(0));
                    }
                    if ((metricMask & 256) != 0) {
                        recordDuration(metrics[8], frameMetrics.getMetric(2));
                    }
                }
            };
            // The listener reads metricMask when a frame arrives, not when it is built, so
            // assigning the field after it is still in time.
            this.metricMask = mask;
        }

        public void addActivity(Activity activity) {
            // Created on the first addActivity of any instance; it is not stopped or replaced
            // here.
            if (sHandlerThread == null) {
                sHandlerThread = new HandlerThread("FrameMetricsAggregator");
                sHandlerThread.start();
                sHandler = new Handler(sHandlerThread.getLooper());
            }

            for (int i = 0; i <= 8; ++i) {
                // Only missing arrays are created, so counts survive adding a second activity, and
                // slots cleared by reset are recreated here.
                if (metrics[i] == null && (metricMask & (1 << i)) != 0) {
                    metrics[i] = new SparseIntArray();
                }
            }

            activity.getWindow().addOnFrameMetricsAvailableListener(frameMetricsListener, sHandler);
            // Held weakly so that tracking does not keep the activity alive.
            activities.add(new WeakReference(activity));
        }

        public SparseIntArray[] getMetrics() {
            return metrics;
        }

        public SparseIntArray[] removeActivity(Activity activity) {
            Iterator iterator = activities.iterator();
            while (iterator.hasNext()) {
                Reference activityRef = (WeakReference) iterator.next();
                // Matches by identity and removes only the first match; breaking right after the
                // remove stops iterating the modified list.
                if (activityRef.get() == activity) {
                    activities.remove(activityRef);
                    break;
                }
            }

            // The listener is removed even if the activity was not found in the list.
            activity.getWindow().removeOnFrameMetricsAvailableListener(frameMetricsListener);
            // Returns the live arrays, which keep changing as other windows report frames.
            return metrics;
        }

        public SparseIntArray[] reset() {
            // Hands the accumulated arrays to the caller and leaves every slot null until the next
            // addActivity fills the enabled ones.
            SparseIntArray[] returnValue = metrics;
            metrics = new SparseIntArray[9];
            return returnValue;
        }

        // Counts the duration in whole milliseconds, rounded to nearest
        public void recordDuration(SparseIntArray array, long duration) {
            if (array != null) {
                // FrameMetrics durations are in nanoseconds. Example: 16,600,000 gives (16,600,000
                // + 500,000) / 1,000,000 = 17, so the count at key 17 rises by one.
                int index = (int) ((duration + 500000L) / 1000000L);
                // Negative durations are not counted.
                if (duration >= 0L) {
                    // get returns 0 for a missing key, so the first frame at a given duration
                    // stores 1.
                    array.put(index, array.get(index) + 1);
                }
            }
        }
    }
}
