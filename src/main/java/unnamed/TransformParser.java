/*
 * Reads a transform description from a JsonReader2 into a ShapeTransform. parse walks the fields
 * by short key and hands each one to PathValueParser or JsonParsers. It gives the four rotation
 * values a start keyframe, then sets to null any anchor, position, rotation, scale or skew value
 * whose first keyframe leaves the shape unchanged. The is... helpers make that test for each value
 * type, and ensureStartKeyframe keeps a rotation's first keyframe present.
 */
package unnamed;

import java.io.EOFException;

public abstract class TransformParser {
    /**
     * selectName returns the index of the matched key in this order, and cases 0 to 11 in parse
     * depend on it, so adding or reordering keys means renumbering the cases; "rz" is index 3 and
     * "r" is index 4.
     */
    public static final JsonReader2.Options TRANSFORM_KEYS = JsonReader2.Options.of("a", "p", "s", "rz", "r", "o", "so", "eo", "sk", "sa", "rx", "ry");
    /**
     * Inside the anchor object, only the "k" entry is read.
     */
    public static final JsonReader2.Options VALUE_KEYS = JsonReader2.Options.of("k");

    // Makes sure the value starts with a keyframe that has a start value.
    public static void ensureStartKeyframe(AnimatableFloatValue value, Environment2 environment) {
        // An empty list gets a first keyframe built from the environment's default value, and a
        // first keyframe with no start value is replaced the same way; later keyframes are left as
        // they are.
        if (value.getKeyframes().isEmpty()) {
            value.getKeyframes().add(new Keyframe(environment, 0F, 0F, null, 0F, environment.getDefaultValue()));
        } else if (value.getKeyframes().get(0).startValue == null) {
            value.getKeyframes().set(0, new Keyframe(environment, 0F, 0F, null, 0F, environment.getDefaultValue()));
        }
    }

    public static boolean isZeroPosition(AnimatablePathValue value) {
        // Null counts as zero. A value with no keyframes counts as non-zero and is kept, because
        // there is no start value to check.
        return value == null || (value.hasKeyframes() && value.getKeyframes().get(0).startValue.equals(0F, 0F));
    }

    public static boolean isZeroPointValue(AnimatablePointValue value) {
        if (value == null) {
            return true;
        }
        // Split point values are always kept, whatever their keyframes hold.
        if (value instanceof AnimatableSplitPointValue) {
            return false;
        }
        return value.hasKeyframes() && value.getKeyframes().get(0).startValue.equals(0F, 0F);
    }

    public static boolean isZeroFloat(AnimatableFloatValue value) {
        return value == null || (value.hasKeyframes() && value.getKeyframes().get(0).startValue == 0F);
    }

    public static boolean isUnitScale(AnimatableScaleValue value) {
        // Scale has no effect at (1, 1) rather than at zero, so that is the start value that drops
        // it.
        return value == null || (value.hasKeyframes() && value.getKeyframes().get(0).startValue.equals(1F, 1F));
    }

    public static boolean isZeroOpacity(AnimatableFloatValue value) {
        return value == null || (value.hasKeyframes() && value.getKeyframes().get(0).startValue == 0F);
    }

    public static boolean isZeroSkew(AnimatableFloatValue value) {
        return value == null || (value.hasKeyframes() && value.getKeyframes().get(0).startValue == 0F);
    }

    public static ShapeTransform parse(JsonReader2 reader, Environment2 environment) throws EOFException, JsonParseException {
        // The braces are optional: when the next token is not BEGIN_OBJECT, the fields are read
        // from the object that is already open, and the closing endObject is skipped as well.
        boolean brace = reader.peek() == JsonReader2.Token.BEGIN_OBJECT;
        if (brace) reader.beginObject();

        AnimatablePathValue anchorPoint = null;
        AnimatablePointValue position = null;

        AnimatableFloatValue rotation = null;
        AnimatableScaleValue scale = null;
        AnimatableFloatValue skew = null;
        AnimatableFloatValue skewAngle = null;
        AnimatableFloatValue startOpacity = null;
        AnimatableFloatValue endOpacity = null;
        AnimatableFloatValue rotationX = null;
        AnimatableFloatValue rotationY = null;
        AnimatableFloatValue rotationZ = null;

        MergePaths opacityAnim = null;

        while (reader.hasNext()) {
            final int transformPos = reader.selectName(TRANSFORM_KEYS);
            switch (transformPos) {
                case 0:
                    reader.beginObject();
                    while (reader.hasNext()) {
                        int valuePos = reader.selectName(VALUE_KEYS);
                        // Entries other than "k" are skipped together with their values; if "k"
                        // appears more than once, the last one becomes the anchor.
                        if (valuePos != 0) {
                            reader.skipName();
                            reader.skipValue();
                        } else {

                            anchorPoint = PathValueParser.parseAnimatablePath(reader, environment);
                        }

                    }
                    reader.endObject();
                    break;
                case 1:
                    position = PathValueParser.parseAnimatablePoint(reader, environment);
                    break;
                case 2:
                    scale = JsonParsers.parseAnimatableScale(reader, environment);
                    break;
                case 3:
                    rotationZ = JsonParsers.parseAnimatableFloat(reader, environment, false);
                    // Because of this call, the rotation's keyframe list is never empty, so the
                    // zero test below checks a real start value; a rotation whose start is 0 is
                    // still dropped.
                    ensureStartKeyframe(rotationZ, environment);
                    break;
                case 4:
                    rotation = JsonParsers.parseAnimatableFloat(reader, environment, false);
                    ensureStartKeyframe(rotation, environment);
                    break;
                case 5:
                    opacityAnim = JsonParsers.parseMergePaths(reader, environment);
                    break;
                case 6:
                    startOpacity = JsonParsers.parseAnimatableFloat(reader, environment, false);
                    break;
                case 7:
                    endOpacity = JsonParsers.parseAnimatableFloat(reader, environment, false);
                    break;
                case 8:
                    skew = JsonParsers.parseAnimatableFloat(reader, environment, false);
                    break;
                case 9:
                    skewAngle = JsonParsers.parseAnimatableFloat(reader, environment, false);
                    break;
                case 10:
                    rotationX = JsonParsers.parseAnimatableFloat(reader, environment, false);
                    ensureStartKeyframe(rotationX, environment);
                    break;
                case 11:
                    rotationY = JsonParsers.parseAnimatableFloat(reader, environment, false);
                    ensureStartKeyframe(rotationY, environment);
                    break;
                default:
                    // Names not in TRANSFORM_KEYS are skipped along with their values, so an
                    // unknown field doesn't stop the loop.
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }
        if (brace) reader.endObject();

        // Values that have no effect on the transform are dropped.
        if (isZeroPosition(anchorPoint)) anchorPoint = null;
        // For example, a position whose first keyframe starts at (0, 0) becomes null, while one
        // starting at (5, 0) is kept; opacityAnim and the start and end opacities pass through
        // unchanged.
        if (isZeroPointValue(position)) position = null;
        if (isZeroFloat(rotation)) rotation = null;
        if (isUnitScale(scale)) scale = null;
        if (isZeroSkew(skew)) skew = null;
        if (isZeroOpacity(skewAngle)) skewAngle = null;
        if (isZeroFloat(rotationX)) rotationX = null;
        if (isZeroFloat(rotationY)) rotationY = null;
        if (isZeroFloat(rotationZ)) rotationZ = null;

        return new ShapeTransform(anchorPoint, position, scale, rotation, opacityAnim, startOpacity, endOpacity, skew, skewAngle, rotationX, rotationY, rotationZ);
    }


}
