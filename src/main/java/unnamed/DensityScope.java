package unnamed;

public interface DensityScope extends Density {
    default float dpToPx(float dpValue) {
        return getDensity() * dpValue;
    }

    float getDensity();

    /**
     * The unspecified sentinel is returned as an unspecified size without scaling. Otherwise both
     * packed components are multiplied by the density.
     */
    default long toSize(long j) {
        if (j == 9205357640488583168L) {
            return Size.Companion.getUnspecified();
        }
        long floatIntBits = Float.floatToRawIntBits(dpToPx(Offset.getPackedX(j)));
        // The scaled X goes into the high 32 bits and the scaled Y into the low 32 bits.
        return Size.pack((floatIntBits << 32) | (Float.floatToRawIntBits(dpToPx(Offset.getPackedY(j))) & 0xffffffffL));
    }

    default float spToPx(long j) {
        // A unit other than Sp is only logged, and the conversion still proceeds.
        if (!TextUnitType.isEqual(CoroutineBlock.getUnitType(j), TextUnitType.Sp.getUnit())) {
            Diagnostics.log("Only Sp can convert to Px");
        }
        return dpToPx(getSpValue(j));
    }
}
