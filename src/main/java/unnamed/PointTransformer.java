package unnamed;

public final class PointTransformer extends CubicCurve {
    public PointTransformer() {
        super((float[])null, 1, null);
    }

    // Maps the point stored at index and index + 1; the mapper packs x and y as float bits in one long.
    public final void transformPoint(PointMapper transform, int index) {
        long packed;
        float x = this.getPoints()[index];
        float y = this.getPoints()[index + 1];
        packed = transform.map(x, y);
        // The high 32 bits hold x.
        float newX = Float.intBitsToFloat((int)(packed >> 32));
        // Masking with -1 keeps every bit. The int cast is what selects the low 32 bits, which
        // hold y.
        float newY = Float.intBitsToFloat((int)(packed & (long)-1));
        this.getPoints()[index] = newX;
        this.getPoints()[index + 1] = newY;
    }

    public final void transformPoints(PointMapper transform) {

        // A null mapper fails here, before any point is changed.
        transform.getClass();

        // Maps four points at even indices 0 to 6, so the points array needs at least 8 floats.
        this.transformPoint(transform, 0);
        this.transformPoint(transform, 2);
        this.transformPoint(transform, 4);
        this.transformPoint(transform, 6);
    }
}
