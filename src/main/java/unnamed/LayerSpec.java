/*
 * Holds a fixed set of layer parameters (text, font, size, tags, visibility, shadow, glow, stroke,
 * positions and shape styles) and hands itself to a new LayerContent when create is called. Every
 * field is final and set only by the constructor, and the getters return the references unchanged.
 */
package unnamed;

import java.util.List;

public class LayerSpec implements PipelineFactory {
    public final FillSpec position;
    public final List tags;
    public final String text;
    public final float size;
    public final boolean visible;
    public final sd shadow;
    public final FontSpec font;
    public final ShapeStyle.Join direction;
    public final ShapeStyle.Cap alignment;
    public final ud stroke;
    public final PositionSpec scale;
    public final sd glow;
    public final PositionSpec position2;

    /**
     * Parameters map to fields by position, not by name: fontScale to position, startPoint to
     * stroke, endPoint to position2, offsetPosition to scale, shadowDistance to shadow,
     * shadowOpacity to alignment, shapeRadius to direction.
     */
    public LayerSpec(String str, FontSpec typeface, FillSpec fontScale, ud startPoint, PositionSpec endPoint, PositionSpec offsetPosition, sd shadowDistance, ShapeStyle.Cap shadowOpacity, ShapeStyle.Join shapeRadius, float size, List tags, sd glow, boolean visible) {
        this.text = str;
        this.font = typeface;
        this.position = fontScale;
        this.stroke = startPoint;
        this.position2 = endPoint;
        this.scale = offsetPosition;
        this.shadow = shadowDistance;
        this.alignment = shadowOpacity;
        this.direction = shapeRadius;
        this.size = size;
        this.tags = tags;
        this.glow = glow;
        this.visible = visible;
    }

    public List getTags() {
        return this.tags;
    }

    public String getText() {
        return this.text;
    }

    public ShapeStyle.Join getDirection() {
        return this.direction;
    }

    public ud getStroke() {
        return this.stroke;
    }

    /**
     * Returns position2, the constructor's endPoint argument, not scale.
     */
    public PositionSpec getOffset() {
        return this.position2;
    }

    public FontSpec getFont() {
        return this.font;
    }

    public ShapeStyle.Cap getAlignment() {
        return this.alignment;
    }

    public float getSize() {
        return this.size;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public FillSpec getPosition() {
        return this.position;
    }

    public sd getShadow() {
        return this.shadow;
    }

    public sd getGlow() {
        return this.glow;
    }

    public PositionSpec getScale() {
        return this.scale;
    }

    /**
     * Passes the drawable, the layer and this spec to the new LayerContent.
     */
    @Override
    public ru0 create(bb4 drawable, Environment2 environment, tt layer) {
        return new LayerContent(drawable, layer, this);
    }
}
