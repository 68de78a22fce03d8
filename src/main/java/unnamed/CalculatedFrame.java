/*
 * Immutable value that pairs a JankFrame with slow and frozen flags. Equality, hashing and text
 * are all built from those three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class CalculatedFrame {
    public final boolean isFrozen;
    public final boolean isSlow;

    public final JankFrame jankFrame;

    public CalculatedFrame(JankFrame jankFrame, boolean isSlow, boolean isFrozen) {
        // A null frame is rejected here, so hashCode can call jankFrame.hashCode without checking
        // for null.
        if (jankFrame == null) {
            throw new NullPointerException("jankFrame");
        }
        this.jankFrame = jankFrame;
        this.isSlow = isSlow;
        this.isFrozen = isFrozen;
    }

    public final JankFrame getJankFrame() {
        return this.jankFrame;
    }

    public final boolean isFrozen() {
        return this.isFrozen;
    }

    public final boolean isSlow() {
        return this.isSlow;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CalculatedFrame)) {
            return false;
        }
        CalculatedFrame calculatedFrame = (CalculatedFrame) obj;
        // Frames are compared with equals, and two nulls count as equal.
        if (!Intrinsics.areEqual(this.jankFrame, calculatedFrame.jankFrame)) {
            return false;
        }
        if (this.isSlow == calculatedFrame.isSlow) {
            return this.isFrozen == calculatedFrame.isFrozen;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = this.jankFrame.hashCode();
        int slowBit = this.isSlow ? 1 : 0;
        // Each flag adds 1 or 0 after the running hash is multiplied by 31. For example, frame
        // hash 2 with slow true and frozen false gives (2*31+1)*31+0 = 1953.
        int result = (hashCode * 31) + slowBit;
        int frozenBit = this.isFrozen ? 1 : 0;
        return result * 31 + frozenBit;
    }

    @Override
    public String toString() {
        return "CalculatedFrame(jankFrame=" + this.jankFrame + ", isSlow=" + this.isSlow + ", isFrozen=" + this.isFrozen + ")";
    }
}
