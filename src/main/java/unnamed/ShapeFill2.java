/*
 * Holds one shape fill's settings (name, whether filling is enabled, fill rule, animatable color
 * and opacity, hidden flag) in final fields, and as a PipelineFactory turns them into a
 * FillContent bound to the given drawable and layer.
 */
package unnamed;

import android.graphics.Path;

public class ShapeFill2 implements PipelineFactory {
    public final String name;
    public final MergePaths opacity;
    public final AnimatableColorValue color;

    public final boolean fillEnabled;
    public final Path.FillType fillType;
    public final boolean hidden;

    public ShapeFill2(String name, boolean fillEnabled, Path.FillType fillType, AnimatableColorValue color, MergePaths opacity, boolean hidden) {
        this.name = name;
        this.fillEnabled = fillEnabled;
        this.fillType = fillType;
        this.color = color;
        this.opacity = opacity;
        this.hidden = hidden;
    }

    public AnimatableColorValue getColor() {
        return color;
    }

    public Path.FillType getFillType() {
        return fillType;
    }

    public String getName() {
        return name;
    }

    public MergePaths getOpacity() {
        return opacity;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public Content create(LottieDrawable drawable, Environment2 environment, BaseLayer layer) {
        // The FillContent gets this object itself, so it reads the color, opacity, fill type and
        // other settings from here.
        return new FillContent(drawable, layer, this);
    }

    @Override
    public String toString() {
        return "ShapeFill{" +
                "color=, fillEnabled=" + this.fillEnabled +
                '}';
    }
}
