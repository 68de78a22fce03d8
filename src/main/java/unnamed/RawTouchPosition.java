package unnamed;

import android.view.MotionEvent;

public final class RawTouchPosition {
    public static final RawTouchPosition INSTANCE = new RawTouchPosition();

    // Packs the raw x and y float bits of the pointer into one long (x in the high half).
    public final long getRawPackedPosition(MotionEvent event, int pointerIndex) {
        long x = Float.floatToRawIntBits(event.getRawX(pointerIndex));
        long y = Float.floatToRawIntBits(event.getRawY(pointerIndex));
        // The masks stop a negative y's sign extension from overwriting x in the high half.
        return Offset2.asPacked(((x & 4294967295L) << 32) | (y & 4294967295L));
    }
}
