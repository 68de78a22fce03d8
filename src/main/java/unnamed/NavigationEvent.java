/*
 * Immutable value holding a swipe edge, a progress value, touch coordinates and a frame time, with
 * value equality over all five fields.
 */
package unnamed;

public final class NavigationEvent {
    /**
     * Shared instance of a Companion that has no state or methods.
     */
    public static final Companion Companion = new Companion();
    public final int swipeEdge;
    public final float touchX;
    public final float touchY;
    public final long frameTimeMillis;
    public final float progress;

    /**
     * The constructor takes progress second, while equals, hashCode and toString put the touch
     * coordinates first.
     */
    public NavigationEvent(int swipeEdge, float progress, float touchX, float touchY, long frameTimeMillis) {
        this.swipeEdge = swipeEdge;
        this.progress = progress;
        this.touchX = touchX;
        this.touchY = touchY;
        this.frameTimeMillis = frameTimeMillis;
    }

    public final long getFrameTimeMillis() {
        return this.frameTimeMillis;
    }

    public final float getProgress() {
        return this.progress;
    }

    public final int getSwipeEdge() {
        return this.swipeEdge;
    }

    public final float getTouchX() {
        return this.touchX;
    }

    public final float getTouchY() {
        return this.touchY;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && NavigationEvent.class == obj.getClass()) {
            NavigationEvent navigationEvent = (NavigationEvent) obj;
            // Equal only when all five fields match; the floats use primitive ==, and the exact
            // class check rejects any other type.
            return this.touchX == navigationEvent.touchX && this.touchY == navigationEvent.touchY && this.progress == navigationEvent.progress && this.swipeEdge == navigationEvent.swipeEdge && this.frameTimeMillis == navigationEvent.frameTimeMillis;
        }
        return false;
    }

    public int hashCode() {
        // Folds the five fields into one hash with the multiply-by-31 chain, in the order equals
        // compares them.
        return (((((((Float.hashCode(this.touchX) * 31) + Float.hashCode(this.touchY)) * 31) + Float.hashCode(this.progress)) * 31) + Integer.hashCode(this.swipeEdge)) * 31) + Long.hashCode(this.frameTimeMillis);
    }

    /**
     * Lists every field by name, in the same order equals uses.
     */
    public String toString() {
        return "NavigationEvent(touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + ", frameTimeMillis=" + this.frameTimeMillis + ")";
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
