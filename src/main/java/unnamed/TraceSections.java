/*
 * Wraps android.os.Trace. beginTraceSection returns a null token; endTraceSection ignores it and
 * closes the latest open section.
 */
package unnamed;

import android.os.Trace;

public final class TraceSections {
    public static final TraceSections INSTANCE = new TraceSections();

    public final Object beginTraceSection(String sectionName) {
        Trace.beginSection(sectionName);
        return null;
    }

    public final void endTraceSection(Object token) {
        Trace.endSection();
    }
}
