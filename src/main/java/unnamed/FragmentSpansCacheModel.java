/*
 * Immutable value holder pairing an id, a name and a session id with a list of events. Equality
 * and the hash cover all four fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FragmentSpansCacheModel {
    public final long id;
    public final String name;
    public final long sessionId;
    /**
     * Raw list stored as given, so later changes to the caller's list show up here and in equals
     * and hashCode.
     */
    public final List events;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FragmentSpansCacheModel)) {
            return false;
        }
        FragmentSpansCacheModel fragmentSpansCacheModel = (FragmentSpansCacheModel) obj;
        if (this.id != fragmentSpansCacheModel.id || !Intrinsics.areEqual(this.name, fragmentSpansCacheModel.name) || this.sessionId != fragmentSpansCacheModel.sessionId || !Intrinsics.areEqual(this.events, fragmentSpansCacheModel.events)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 combination, consistent with equals. name and events must
        // be non-null here, because hashCode is called on each directly.
        return (((((Long.hashCode(this.id) * 31) + this.name.hashCode()) * 31) + Long.hashCode(this.sessionId)) * 31) + this.events.hashCode();
    }

    @Override
    public String toString() {
        return "FragmentSpansCacheModel(id=" + this.id + ", name=" + this.name + ", sessionId=" + this.sessionId + ", events=" + this.events + ')';
    }

    public FragmentSpansCacheModel(long id, String name, long sessionId, List events) {
        this.id = id;
        this.name = name;
        this.sessionId = sessionId;
        this.events = events;
    }

    // Kotlin default-argument constructor: bit 8 selects a new empty events list
    public FragmentSpansCacheModel(long id, String name, long sessionId, List events, int defaults, DefaultConstructorMarker marker) {
        // Other bits in defaults are ignored. With bit 8 set the passed events are discarded, so
        // for example defaults 8 with events null still yields an empty ArrayList.
        this(id, name, sessionId, (defaults & 8) != 0 ? new ArrayList() : events);
    }

    public final long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final List getEvents() {
        return this.events;
    }
}
