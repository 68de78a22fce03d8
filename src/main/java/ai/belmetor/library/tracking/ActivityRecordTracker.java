/*
 * Keeps a map from each activity's identity hash to its simple and full class names. The map is
 * filled in onActivityCreated and emptied in onActivityDestroyed, so name lookups and the
 * only-activity check answer from recorded state rather than from the activity passed in. Looking
 * up an activity that was never recorded, or was already removed, gives an empty string. The map
 * comes from the caller or, through the mask constructor, is a new ConcurrentHashMap.
 */
package ai.belmetor.library.tracking;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class ActivityRecordTracker implements ActivityTracker {

    /**
     * Pair of an activity's simple and full class names, captured once when the activity is first
     * recorded and held in final fields.
     */
    public static final class ActivityName {
        public static final ActivityNameFactory Companion = new ActivityNameFactory(null);
        private final String fullName;
        private final String simpleName;

        public static final class ActivityNameFactory {
            private ActivityNameFactory() {
            }

            public ActivityNameFactory(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Reads both names from the runtime class, so a subclass of an activity is recorded
             * under the subclass's names.
             */
            public final ActivityName create(Activity activity) {
                String simpleName = activity.getClass().getSimpleName();
                String name = activity.getClass().getName();
                return new ActivityName(simpleName, name);
            }
        }

        public ActivityName(String simpleName, String fullName) {
            this.simpleName = simpleName;
            this.fullName = fullName;
        }

        public final String getFullName() {
            return this.fullName;
        }

        public final String getSimpleName() {
            return this.simpleName;
        }
    }

    /**
     * Raw map from Integer identity hashes to ActivityName values; the casts in the getters assume
     * every value stored here is an ActivityName.
     */
    private final Map records;

    public ActivityRecordTracker(Map records) {
        this.records = records;
    }

    // Bit 0 of the mask selects a fresh ConcurrentHashMap instead of the given map.
    public ActivityRecordTracker(Map map, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? new ConcurrentHashMap() : map);
    }

    // Keys records by object identity, not by the activity's own hashCode.
    private final int activityKey(Activity activity) {
        return System.identityHashCode(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing a key that is not present leaves the map unchanged, so a destroy with no
        // matching create does no harm.
        this.records.remove(Integer.valueOf(activityKey(activity)));
    }

    @Override
    public void onActivityCreated(Activity activity) {
        int activityKey = activityKey(activity);
        // A second create for the same activity keeps the first record instead of replacing it.
        if (this.records.containsKey(Integer.valueOf(activityKey))) {
            return;
        }
        Map map = this.records;
        Integer valueOf = Integer.valueOf(activityKey);
        ActivityName.ActivityNameFactory activityNameFactory = ActivityName.Companion;
        map.put(valueOf, activityNameFactory.create(activity));
    }

    @Override
    public String getFullName(Activity activity) {
        ActivityName activityName = (ActivityName) this.records.get(Integer.valueOf(activityKey(activity)));
        String fullName = activityName != null ? activityName.getFullName() : null;
        // Both a missing record and a null name become an empty string, so this getter never
        // returns null.
        return fullName == null ? "" : fullName;
    }

    @Override
    public String getSimpleName(Activity activity) {
        ActivityName activityName = (ActivityName) this.records.get(Integer.valueOf(activityKey(activity)));
        String simpleName = activityName != null ? activityName.getSimpleName() : null;
        return simpleName == null ? "" : simpleName;
    }

    @Override
    public boolean isOnlyActivity(Activity activity) {
        // True only when exactly one activity is recorded and it is this one; with two records, or
        // one record of a different activity, the result is false.
        return this.records.size() == 1 && this.records.containsKey(Integer.valueOf(activityKey(activity)));
    }
}
