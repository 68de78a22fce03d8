/*
 * Interpolates keyframed shape data into an android Path, passing the blended shape through any
 * shape modifiers before the path is built. getValue reuses one ShapeData and one Path on every
 * call, so a returned resultPath is overwritten by the next call. When a value callback is set,
 * the callback receives start and end paths built from the raw keyframe shapes, and its result is
 * returned instead.
 */
package unnamed;

import android.graphics.Path;

import androidx.annotation.Nullable;

import java.util.List;

/** Path or shape animation */
public class PathKeyframeAnimation extends BaseKeyframeAnimation<ShapeData, Path> {
    public final ShapeData interpolatedShape = new ShapeData();
    public final Path resultPath = new Path();
    @Nullable public Path tempPathStart;
    @Nullable public Path tempPathEnd;
    @Nullable public List<ShapeModifier> masks;

    public PathKeyframeAnimation(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    @Override
    public boolean hasPathMasks() {
        return masks != null && !masks.isEmpty();
    }

    @Override
    public Path getValue(Keyframe<ShapeData> keyframe, float keyframeProgress) {
        ShapeData start = keyframe.startValue;
        ShapeData end = keyframe.endValue;
        // A keyframe with no end value holds its start shape, because the shape is interpolated
        // with itself.
        interpolatedShape.interpolateBetween(start, end == null ? start : end, keyframeProgress);
        ShapeData shape = interpolatedShape;
        if (masks != null) {
            // Modifiers are applied from the last list entry to the first, and each one takes the
            // previous one's output.
            for (int i = masks.size() - 1; i >= 0; i--) {
                shape = masks.get(i).modifyShape(shape);
            }
        }
        GeometryUtils.buildPath(shape, resultPath);
        if (valueCallback != null) {
            if (tempPathStart == null) {
                tempPathStart = new Path();
                tempPathEnd = new Path();
            }

            GeometryUtils.buildPath(start, tempPathStart);
            if (end != null) {
                GeometryUtils.buildPath(end, tempPathEnd);
            }

            return valueCallback.getValueInternal(
                            keyframe.startFrame,
                            keyframe.endFrame,
                            tempPathStart,
                            end == null ? tempPathStart : tempPathEnd,
                            keyframeProgress,
                            getLinearCurrentKeyframeProgress(),
                            getProgress());
        }
        return resultPath;
    }

    public void setMasks(List<ShapeModifier> masks) {
        this.masks = masks;
    }
}
