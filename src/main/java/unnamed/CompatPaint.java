/*
 * Paint subclass whose constructors can preset a PorterDuff transfer mode, which ignores
 * text-locale changes and clamps alpha to 0..255.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

public class CompatPaint extends android.graphics.Paint {
    public CompatPaint(int flags) {
        super(flags);
    }

    public CompatPaint() {
    }

    public CompatPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }


    public CompatPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setTextLocales(LocaleList locales) {
    }

    @Override
    public void setAlpha(int a) {
        // Below API 30 the alpha is written into the colour's top byte and RGB is kept: a=300
        // clamps to 255, so 0x80112233 becomes 0xFF112233.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int color = getColor();
            setColor(MathUtils.clamp(a, 0, 255) << 24 | color & 0x00ffffff);
        } else {
            super.setAlpha(MathUtils.clamp(a, 0, 255));
        }
    }
}
