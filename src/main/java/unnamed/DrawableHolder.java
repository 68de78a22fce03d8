package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class DrawableHolder implements DecodedResource, Initializable {
    public final Drawable drawable;

    /**
     * Construct a decoded resource holding the given drawable.
     *
     * @param drawable The drawable to hold
     */
    public DrawableHolder(Drawable drawable) {
        this.drawable = (Drawable) NullChecks.checkNotNull(drawable);
    }

    /**
     * Return a new drawable from the held drawable's constant state,
     * or the held drawable itself if it has no constant state.
     *
     * @return The drawable.
     */
    @Override
    public final Drawable get() {
        // A drawable made from the constant state has its own bounds and alpha, so callers can
        // change them without affecting the held one. Without a constant state, all callers share
        // the same instance.
        Drawable.ConstantState cs = drawable.getConstantState();
        if (cs == null)
            return drawable;

        return cs.newDrawable();
    }

    /**
     * Prepare the held drawable.
     */
    @Override
    public void initialize() {
        Drawable held = drawable;
        // Other drawable types are left unprepared.
        if (held instanceof BitmapDrawable) {
            ((BitmapDrawable) held).getBitmap().prepareToDraw();
        } else if (held instanceof FirstFrameDrawable) {
            ((FirstFrameDrawable) held).getFirstFrame().prepareToDraw();
        }
    }
}
