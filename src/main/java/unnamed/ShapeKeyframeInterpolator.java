/*
 * Animates over ColorGradient keyframes and reuses one output gradient for every frame. The
 * constructor sizes that gradient to the largest start value among the keyframes. interpolate
 * blends a keyframe's start and end into it at the given progress, so callers must copy the result
 * to keep it past the next call.
 */
package unnamed;

import java.util.List;

public class ShapeKeyframeInterpolator extends KeyframeAnimation {

    public final ColorGradient interpolatedShape;

    public ShapeKeyframeInterpolator(List keyframes) {
        super(keyframes);
        int maxShapePoints = 0;
        for (int i = 0; i < keyframes.size(); i++) {
            ColorGradient shapePath = (ColorGradient) ((Keyframe) keyframes.get(i)).startValue;
            if (shapePath != null) {
                maxShapePoints = Math.max(maxShapePoints, shapePath.getSize());
            }
        }
        // Null start values are skipped; when every start value is null, both buffers have length
        // 0.
        interpolatedShape = new ColorGradient(new float[maxShapePoints], new int[maxShapePoints]);
    }

    @Override
    public ColorGradient interpolate(Keyframe keyframe, float keyframeProgress) {
        interpolatedShape.lerp((ColorGradient) keyframe.startValue, (ColorGradient) keyframe.endValue, keyframeProgress);
        return interpolatedShape;
    }
}
