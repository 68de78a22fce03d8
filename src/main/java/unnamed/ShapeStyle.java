/*
 * Immutable set of stroke settings that create hands, whole, to a new StrokeRenderer for the given
 * layer. The nested Join and Cap enums convert their constants to the platform Paint.Join and
 * Paint.Cap values used when drawing.
 */
package unnamed;

import android.graphics.Paint;

import java.util.List;

public class ShapeStyle implements PipelineFactory {
    public final String name;
    public final AnimatedFloat fillColor;
    public final List<AnimatedFloat> dashPattern;
    public final OpacityValue opacity;
    public final WidthValue width;
    public final AnimatedFloat strokeColor;
    public final Cap cap;
    public final Join join;
    public final float miterLimit;
    public final boolean hidden;

    public ShapeStyle(String str, AnimatedFloat animatedFloat, List<AnimatedFloat> list, OpacityValue opacityValue, WidthValue widthValue, AnimatedFloat animatedFloat2, Cap cap, Join join, float f, boolean z) {
        this.name = str;
        this.fillColor = animatedFloat;
        this.dashPattern = list;
        this.opacity = opacityValue;
        this.width = widthValue;
        this.strokeColor = animatedFloat2;
        this.cap = cap;
        this.join = join;
        this.miterLimit = f;
        this.hidden = z;
    }

    @Override
    public DrawContent create(RenderDrawable renderDrawable, SceneComposition composition, LayerBase layer) {
        return new StrokeRenderer(renderDrawable, layer, this);
    }

    public Cap getCap() {
        return this.cap;
    }

    public OpacityValue getOpacity() {
        return this.opacity;
    }

    public AnimatedFloat getFillColor() {
        return this.fillColor;
    }

    public Join getJoin() {
        return this.join;
    }

    public List<AnimatedFloat> getDashPattern() {
        return this.dashPattern;
    }

    public float getMiterLimit() {
        return this.miterLimit;
    }

    public String getName() {
        return this.name;
    }

    public WidthValue getWidth() {
        return this.width;
    }

    public AnimatedFloat getStrokeColor() {
        return this.strokeColor;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public enum Join {
        MITER,
        ROUND,
        BEVEL;

        /**
         * Each constant maps to the platform join of the same name. The default branch returns
         * null, and none of the three current constants reaches it.
         */
        public Paint.Join toPaintJoin() {
            switch (this) {
                case BEVEL:
                    return Paint.Join.BEVEL;
                case MITER:
                    return Paint.Join.MITER;
                case ROUND:
                    return Paint.Join.ROUND;
                default:
                    return null;
            }
        }

        /**
         * Returns a new array in declaration order on each call, so changing it affects no other
         * caller.
         */
        public static Join[] all() {
            return new Join[]{MITER, ROUND, BEVEL};
        }
    }

    public enum Cap {
        BUTT,
        ROUND,
        UNKNOWN;

        /**
         * Returns a new array in declaration order on each call, so changing it affects no other
         * caller.
         */
        public static Cap[] all() {
            return new Cap[]{BUTT, ROUND, UNKNOWN};
        }

        public Paint.Cap toPaintCap() {
            // UNKNOWN falls to the default branch, so Cap.UNKNOWN.toPaintCap() returns
            // Paint.Cap.SQUARE.
            switch (this) {
                case BUTT:
                    return Paint.Cap.BUTT;
                case ROUND:
                    return Paint.Cap.ROUND;
                default:
                    return Paint.Cap.SQUARE;
            }
        }
    }
}
