/*
 * Yields an int color for a keyframe at a given progress. Both startValue and endValue must be
 * set. When e is set and the keyframe has an endFrame, a non-null result of e.b over the frames,
 * values, progress, e() and f() is returned as is. Otherwise aw2.c gets wx4.b(progress, 0, 1) and
 * the two colors.
 */
package unnamed;

import java.util.List;

public class ColorKeyframeAnimation extends qp3<Integer> {

	public ColorKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
		super(keyframes);
	}
	
	
	public int getIntValue() {
		return getIntValue(b(), d());
	}

	
	public int getIntValue(Keyframe<Integer> keyframe, float keyframeProgress) {
		// A missing value calls StateErrors.fail, and the 0 below is returned only if that call
		// comes back.
		if (keyframe.startValue == null || keyframe.endValue == null) {
            StateErrors.fail("Missing values for keyframe.");
            return 0;
		}

		if (e != null &&
				keyframe.endFrame != null) {
			Integer value = (Integer) e.b(keyframe.startFrame,
					keyframe.endFrame,
					keyframe.startValue,
					keyframe.endValue,
					keyframeProgress,
					e(),
					f());
			if (value != null) {
				return value;
			}
		}
		int startColor = keyframe.startValue;
		int endColor = keyframe.endValue;
		return aw2.c(wx4.b(keyframeProgress, 0f, 1f), startColor, endColor);
	}

    /**
     * Sends the base class's i hook to getIntValue, so both paths give the same color.
     */
    @Override
    public Integer i(Keyframe keyframe, float f) {
        return getIntValue(keyframe, f);
    }
}
