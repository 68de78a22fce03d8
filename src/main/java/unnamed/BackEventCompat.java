/*
 * Immutable snapshot of one back-gesture step, holding touch position, progress, swipe edge and
 * frame time. It is built from the platform BackEvent, from a NavigationEvent, or from raw values.
 */
package unnamed;

import android.os.Build;
import android.window.BackEvent;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BackEventCompat {
    /**
     * An empty companion holder; Builder exposes nothing beyond the instance itself.
     */
    public static final Companion Builder = new Companion(null);

    public final float touchX;

    public final float touchY;

    public final float progress;

    /**
     * Only progress, swipeEdge and touchY have getters; touchX and frameTimeMillis are read
     * through the public fields.
     */
    public final int swipeEdge;

    public final long frameTimeMillis;

    public final float getProgress() {
        return this.progress;
    }

    public final int getSwipeEdge() {
        return this.swipeEdge;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final float getTouchY() {
        return this.touchY;
    }

    public BackEventCompat(BackEvent event) {
        // getFrameTimeMillis exists on BackEvent only from API 36, so older platforms record 0
        // instead of calling it.
        this(event.getTouchX(), event.getTouchY(), event.getProgress(), event.getSwipeEdge(),
                Build.VERSION.SDK_INT >= 36 ? event.getFrameTimeMillis() : 0L);
    }

    @Override
    public String toString() {
        return "BackEventCompat(touchX=" + this.touchX + ", touchY=" + this.touchY + ", progress=" + this.progress + ", swipeEdge=" + this.swipeEdge + ", frameTimeMillis=" + this.frameTimeMillis + ")";
    }

    public BackEventCompat(float touchX, float touchY, float progress, int swipeEdge, long frameTimeMillis) {
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
        this.frameTimeMillis = frameTimeMillis;
    }

    public BackEventCompat(NavigationEvent event) {
        this(event.getTouchX(), event.getTouchY(), event.getProgress(), event.getSwipeEdge(),
                event.getFrameTimeMillis());
    }
}
