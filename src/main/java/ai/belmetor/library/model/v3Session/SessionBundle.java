/*
 * Mutable container that groups a properties map, an entries list, a tags list and a count. The
 * maps and lists are stored as given, by reference and with raw types. count is the only field
 * that can change after construction, through setCount.
 */
package ai.belmetor.library.model.v3Session;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SessionBundle {

    @NonNull
    private final Map properties;

    /**
     * The only mutable field; it is not derived from the entries list, so callers keep it in step
     * themselves.
     */
    private int count;

    @NonNull
    private final List entries;

    @NonNull
    private final List tags;

    @NonNull
    public final List getTags() {
        return this.tags;
    }

    public SessionBundle(@NonNull Map properties, @NonNull List entries, @NonNull List tags, int count) {
        this.properties = properties;
        this.entries = entries;
        this.tags = tags;
        this.count = count;
    }

    @NonNull
    public final Map getProperties() {
        return this.properties;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    @NonNull
    public final List getEntries() {
        return this.entries;
    }

    // $FF: synthetic method
    public SessionBundle(Map properties, List entries, List tags, int count, int mask, DefaultConstructorMarker marker) {
        // Bit 8 marks the fourth argument as not given, in which case count starts at 0.
        this(properties, entries, tags, (mask & 8) != 0 ? 0 : count);
    }
}
