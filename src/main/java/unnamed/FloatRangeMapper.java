/*
 * Maps floats between two point sets given as (input, output) pairs. The first values of the pairs
 * fill fromValues and the second values fill toValues, and both lists are passed to xl2.c once
 * built. toOutput and toInput use the same xl2.a call with the lists in opposite order.
 */
package unnamed;

import kotlin.TuplesKt;
import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FloatRangeMapper {

    public static final Companion COMPANION = new Companion(null);

    // Identity mapping over the points 0 and 0.5
    public static final FloatRangeMapper DEFAULT;

    public final k15 fromValues;

    public final k15 toValues;

    public float toOutput(float v) {
        return xl2.a(this.fromValues, toValues, v);
    }

    public float toInput(float v) {
        // Same call as toOutput with the source and target lists swapped.
        return xl2.a(this.toValues, fromValues, v);
    }

    public FloatRangeMapper(Pair... ranges) {
        this.fromValues = new k15(ranges.length);
        this.toValues = new k15(ranges.length);

        // Pairs are added in the order given, and each pair feeds fromValues and toValues in step,
        // so entry i of both lists comes from pair i.
        for (int i = 0; i < ranges.length; i++) {
            Pair range = ranges[i];
            this.fromValues.g(((Number) range.e()).floatValue());
            this.toValues.g(((Number) range.f()).floatValue());
        }

        xl2.c(fromValues);
        xl2.c(toValues);
    }

    static {
        Pair[] points = new Pair[2];
        Float zero = 0.0F;
        points[0] = TuplesKt.to(zero, zero);
        Float half = 0.5F;
        points[1] = TuplesKt.to(half, half);
        DEFAULT = new FloatRangeMapper(points);
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
