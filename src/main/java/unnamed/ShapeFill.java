/*
 * Immutable set of fill settings, all fixed in the constructor. create builds a new
 * ShapeFillContent for a drawable, environment and layer and passes this object along, so the
 * content can read the settings back through the getters.
 */
package unnamed;

import android.graphics.Path;

public class ShapeFill
implements PipelineFactory {
    public final FontSpec shapeType;
    public final Path.FillType fillType;
    public final FillSpec colorKeyframes;
    public final ud opacityKeyframes;
    public final PositionSpec gradientStart;
    public final PositionSpec gradientEnd;
    public final String name;
    public final AnimatableFloatValue startPoint;
    public final AnimatableFloatValue endPoint;
    public final boolean hidden;

    /**
     * Argument order differs from field order: name comes first, and the keyframes and gradient
     * values follow fillType.
     */
    public ShapeFill(String name, FontSpec shapeType, Path.FillType fillType, FillSpec colorKeyframes, ud opacityKeyframes, PositionSpec gradientStart, PositionSpec gradientEnd, AnimatableFloatValue startPoint, AnimatableFloatValue endPoint, boolean hidden) {
        this.shapeType = shapeType;
        this.fillType = fillType;
        this.colorKeyframes = colorKeyframes;
        this.opacityKeyframes = opacityKeyframes;
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
        this.name = name;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.hidden = hidden;
    }

    /**
     * A separate content object is made on every call; nothing is cached here, so each layer gets
     * its own.
     */
    @Override
    public Content create(LottieDrawable drawable, Environment2 environment, BaseLayer layer) {
        return new ShapeFillContent(drawable, environment, layer, this);
    }

    public PositionSpec getGradientEnd() {
        return this.gradientEnd;
    }

    public Path.FillType getFillType() {
        return this.fillType;
    }

    public FillSpec getColorKeyframes() {
        return this.colorKeyframes;
    }

    public FontSpec getShapeType() {
        return this.shapeType;
    }

    public String getName() {
        return this.name;
    }

    public ud getOpacityKeyframes() {
        return this.opacityKeyframes;
    }

    public PositionSpec getGradientStart() {
        return this.gradientStart;
    }

    /**
     * hidden is only stored and reported here; this class does not act on it.
     */
    public boolean isHidden() {
        return this.hidden;
    }
}
