/*
 * Immutable pair of a Feature2 and a float progress, with value equality on both fields.
 */
package unnamed;

public final class ProgressableFeature {

    public final float progress;

    public final Feature2 feature;

    public ProgressableFeature(float progress, Feature2 feature) {
        this.progress = progress;
        this.feature = feature;
    }

    public final Feature2 getFeature() {
        return this.feature;
    }

    public final float getProgress() {
        return this.progress;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProgressableFeature)) {
            return false;
        }
        ProgressableFeature otherProgressableFeature = (ProgressableFeature) other;
        // Float.compare is used instead of ==, so NaN equals NaN while 0.0f and -0.0f count as
        // different; this matches Float.hashCode below.
        if (Float.compare(this.progress, otherProgressableFeature.progress) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.feature, otherProgressableFeature.feature)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int progressHashCode = Float.hashCode(this.progress);
        // Combines the two hashes as progressHash*31 plus featureHash, the same fields that equals
        // compares.
        return progressHashCode * 31 + this.feature.hashCode();
    }

    @Override
    public String toString() {
        return "ProgressableFeature(progress=" + this.progress + ", feature=" + this.feature + ")";
    }
}
