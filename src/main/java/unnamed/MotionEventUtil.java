package unnamed;

import android.view.MotionEvent;

public final class MotionEventUtil {
    public static final MotionEventUtil instance = new MotionEventUtil();


    // True when both raw coordinates are finite (neither NaN nor infinite).
    public final boolean isFiniteRawPosition(MotionEvent event, int index) {
        // Clearing the sign bit leaves the magnitude bits; any magnitude below that of infinity is
        // finite.
        int xNan = Float.floatToRawIntBits(event.getRawX(index)) & Integer.MAX_VALUE;
        int yNan = Float.floatToRawIntBits(event.getRawY(index)) & Integer.MAX_VALUE;
        return xNan < 2139095040 && yNan < 2139095040;
    }
}
