/*
 * Creates a platform ProfilingTrigger builder for the given trigger type.
 */
package unnamed;

import android.os.ProfilingTrigger;

public abstract class ProfilingTriggerFactory {
    public static ProfilingTrigger.Builder createBuilder(int triggerType) {
        return new ProfilingTrigger.Builder(triggerType);
    }
}
