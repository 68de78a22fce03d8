/*
 * Holds the state of one animated transition between a source and a target layout. Enabled and
 * active are observable flags, start alpha, end alpha and duration sit in property wrappers, and
 * each side's offset and size are plain long fields. The flag, alpha and duration setters write
 * through those wrapper objects. Offsets and sizes are bare fields that callers set and read back
 * directly, with no notification on change.
 */
package unnamed;

import androidx.compose.ui.layout.m;

public final class AnimatedTransitionState {
    public final ValueState enabled;
    public final ValueState active;
    public final FloatProperty startAlpha;
    public final LongProperty duration;
    public final FloatProperty endAlpha;
    public final androidx.compose.ui.layout.l sourceLayout;
    public final androidx.compose.ui.layout.l targetLayout;
    public long sourceOffset;
    public long targetOffset;
    public long sourceSize;
    public long targetSize;

    /**
     * The tag only feeds the two layout fields, each with a suffix, so a tag "card" gives "card
     * source" and "card target" and the two never share a name.
     */
    public AnimatedTransitionState(String tag) {
        // A new transition starts enabled but not active, with start alpha 0, end alpha 1 and
        // duration 0.
        enabled = MutableStates.providesLocalWithDefault(Boolean.TRUE, null, 2, null);
        active = MutableStates.providesLocalWithDefault(Boolean.FALSE, null, 2, null);
        startAlpha = FloatProperties.create(0.0f);
        duration = ValueMapper.fromLong(0L);
        endAlpha = FloatProperties.create(1.0f);
        sourceLayout = m.a(tag + " source");
        targetLayout = m.a(tag + " target");
        // Offsets and sizes start at the unspecified sentinel and keep it until a caller sets
        // them.
        sourceOffset = Sentinels.unspecified();
        targetOffset = Sentinels.unspecified();
        sourceSize = Sentinels.unspecified();
        targetSize = Sentinels.unspecified();
    }

    public final void setSourceOffset(long j) {
        sourceOffset = j;
    }

    public final void setTargetOffset(long j) {
        targetOffset = j;
    }

    public final void setSourceSize(long j) {
        sourceSize = j;
    }

    public final void setTargetSize(long j) {
        targetSize = j;
    }

    public final long getSourceOffset() {
        return sourceOffset;
    }

    public final long getTargetOffset() {
        return targetOffset;
    }

    public final long getSourceSize() {
        return sourceSize;
    }

    public final long getTargetSize() {
        return targetSize;
    }

    public boolean isActive() {
        // The cast assumes active only ever holds a Boolean, as the constructor and setActive
        // store.
        return (Boolean) this.active.getValue();
    }

    public void setEnabled(boolean z) {
        this.enabled.setValue(z);
    }

    public void setActive(boolean z) {
        this.active.setValue(z);
    }

    public void setStartAlpha(float f) {
        this.startAlpha.applyFloat(f);
    }

    public void setEndAlpha(float f) {
        this.endAlpha.applyFloat(f);
    }

    public void setDuration(long j) {
        this.duration.applyLong(j);
    }

    public androidx.compose.ui.layout.l getSourceLayout() {
        return sourceLayout;
    }

    public androidx.compose.ui.layout.l getTargetLayout() {
        return targetLayout;
    }
}
