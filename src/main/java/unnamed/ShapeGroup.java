/*
 * Describes a named, toggleable group of shapes and turns it into a GroupNode when a drawable asks
 * this factory to create content.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public class ShapeGroup implements PipelineFactory {
    public final String name;
    public final List shapes;
    public final boolean enabled;

    public ShapeGroup(String name, List shapes, boolean enabled) {
        this.name = name;
        this.shapes = shapes;
        this.enabled = enabled;
    }

    @Override
    public Content create(LottieDrawable lottieDrawable, Environment2 environment2, BaseLayer baseLayer) {
        // Each call builds a new GroupNode and passes it this group along with the drawable, layer
        // and environment.
        return new GroupNode(lottieDrawable, baseLayer, this, environment2);
    }

    public List getShapes() {
        return this.shapes;
    }

    public String getName() {
        return this.name;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public String toString() {
        // The raw list is copied to an array so that Arrays.toString prints each shape.
        return "ShapeGroup{name='" + name + "' Shapes: " + Arrays.toString(shapes.toArray()) + "}";
    }
}
