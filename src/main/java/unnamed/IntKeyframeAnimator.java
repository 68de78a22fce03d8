/*
 * Produces integer keyframe values. interpolateValue returns 0 with a warning when the start value
 * is missing, lets an optional value callback override the result, and otherwise passes start, end
 * and progress to MathHelper.lerp.
 */
package unnamed;

import java.util.List;

public class IntKeyframeAnimator extends KeyframeAnimationBase {
    public IntKeyframeAnimator(List list) {
        super(list);
    }

    public int interpolateValue(KeyframeData keyframe, float progress) {
        if (keyframe.startValue == null) {
            Logs.warning("Missing values for keyframe.");
            return 0;
        }
        // A missing end value falls back to the start value, so a keyframe from 10 with no end
        // yields 10 from lerp at any progress.
        int endValue = keyframe.endValue == null ? keyframe.getStartValueInt() : keyframe.getEndValueInt();
        FrameValueCallback valueCallback = this.valueCallback;
        if (valueCallback != null) {
            Integer num = (Integer) valueCallback.resolve(keyframe.startFrame, keyframe.endFrame, (Integer) keyframe.startValue,
                    endValue, progress, getLinearProgress(), getInterpolatedProgress());
            // A callback that returns null does not override; the code falls through to
            // MathHelper.lerp.
            if (num != null) {
                return num;
            }
        }
        return MathHelper.lerp(keyframe.getStartValueInt(), endValue, progress);
    }

    @Override
    public Integer getValue(KeyframeData keyframe, float progress) {
        return interpolateValue(keyframe, progress);
    }
}
