/*
 * Parses one stroke object from a JsonReader2 into a ShapeStyle. Top-level keys are matched by
 * their index in SHAPE_KEYS. Each entry of the dash array is read with PROPERTY_KEYS and then
 * placed by its "n" value. After the loop, a missing opacity, cap or join gets its default value.
 * Dash entries also mark the composition as having dashes.
 */
package unnamed;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ShapeStrokeParser {
    /**
     * The order of these names fixes the switch cases, from "nm" as 0 to "d" as 8, so reordering
     * them breaks the parser.
     */
    public static final JsonReader2.Options SHAPE_KEYS =
            ((JsonReader2.Options) null).of("nm", "c", "w", "o", "lc", "lj", "ml", "hd", "d");
    /**
     * Within one dash entry, "n" names its role and "v" holds its value.
     */
    public static final JsonReader2.Options PROPERTY_KEYS =
            ((JsonReader2.Options) null).of("n", "v");

    public static ShapeStyle parseStroke(
            JsonReader2 reader, Environment2 composition) throws EOFException, JsonReadException {
        String name = null;
        AnimatableIntegerValue opacity = null;
        AnimatableColorValue color = null;
        AnimatableFloatValue width = null;
        ShapeStyle.Join lineJoinType = null;
        ShapeStyle.Cap lineCapType = null;
        float miterLimit = 0f;
        boolean hidden = false;
        AnimatableFloatValue offset = null;
        List<AnimatableFloatValue> lineDashPattern = new ArrayList<>();

        // The caller must have opened the stroke object, and must close it; this loop stops at the
        // object's end.
        while (reader.hasNext()) {
            switch (reader.selectName(SHAPE_KEYS)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    color = JsonParsers.parseColor(reader, composition);
                    break;
                case 2:
                    width = JsonParsers.parseFloat(reader, composition);
                    break;
                case 3:
                    opacity = JsonParsers.parseMergePaths(reader, composition);
                    break;
                case 4:
                    // Cap numbers in the JSON start at 1, so "lc": 2 picks values()[1]; a number
                    // out of range throws ArrayIndexOutOfBoundsException.
                    lineCapType = ShapeStyle.Cap.values()[reader.nextInt() - 1];
                    break;
                case 5:
                    lineJoinType = ShapeStyle.Join.values()[reader.nextInt() - 1];
                    break;
                case 6:
                    // Stays 0 when the JSON has no "ml" key.
                    miterLimit = (float) reader.nextDouble();
                    break;
                case 7:
                    hidden = reader.nextBoolean();
                    break;
                case 8:
                    reader.beginArray();
                    while (reader.hasNext()) {
                        String n = null;
                        AnimatableFloatValue val = null;
                        // Each dash array element is an object read field by field with
                        // PROPERTY_KEYS.
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.selectName(PROPERTY_KEYS)) {
                                case 0:
                                    n = reader.nextString();
                                    break;
                                case 1:
                                    val = JsonParsers.parseFloat(reader, composition);
                                    break;
                                default:
                                    reader.skipName();
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // An entry without "n" leaves n null, and switching on a null String
                        // throws NullPointerException.
                        switch (n) {
                            // "o" sets the offset, "d" and "g" add to the dash pattern, and any
                            // other name drops the entry.
                            case "o":
                                offset = val;
                                break;
                            case "d":
                            case "g":
                                composition.setHasDashes(true);
                                lineDashPattern.add(val);
                                break;
                        }
                    }
                    reader.endArray();
                    // A single dash value is repeated, so [v] becomes [v, v].
                    if (lineDashPattern.size() == 1) {
                        lineDashPattern.add(lineDashPattern.get(0));
                    }
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }

        if (opacity == null) {
            // A missing opacity becomes one static keyframe of 100.
            opacity = new AnimatableIntegerValue(Collections.singletonList(new Keyframe(100)));
        }
        if (lineCapType == null) {
            lineCapType = ShapeStyle.Cap.BUTT;
        }
        if (lineJoinType == null) {
            lineJoinType = ShapeStyle.Join.MITER;
        }

        // Color and width stay null when their keys are absent and pass through unchanged.
        return new ShapeStyle(
                name,
                offset,
                lineDashPattern,
                color,
                opacity,
                width,
                lineCapType,
                lineJoinType,
                miterLimit,
                hidden);
    }
}
