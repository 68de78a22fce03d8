/*
 * Reads text-animator data from JSON into TextAnimator, TextStyle and ComponentBundle objects.
 * parseTextAnimatorData reads the outer object and hands key "s" to parseTextRangeSelector and key
 * "a" to parseTextStyle, which in turn use JsonParsers for points, animatable floats and keyframe
 * lists. Each parser consumes exactly one object, matching keys by their index in a fixed Options
 * table and skipping unknown keys together with their values. Keys that are absent leave their
 * fields null, and a repeated key overwrites the earlier value.
 */
package unnamed;

import java.io.EOFException;
import java.util.Collections;

public abstract class TextParsers {

    /**
     * The switch in parseTextStyle relies on this order: index 0 is the fill color, 1 the stroke
     * color, 2 the stroke width, 3 the tracking and 4 the value stored as font.
     */
    public static final JsonReader2.Options textDocumentNames = JsonReader2.Options.of("fc", "sc", "sw", "t", "o");

    public static TextStyle parseTextStyle(JsonReader2 reader, ResponseContext context) throws EOFException, JsonParseException {
        AnimatableFloatValue strokeWidth = null;
        AnimatableFloatValue tracking = null;
        PointValue fillColor = null;
        PointValue strokeColor = null;
        MergePaths font = null;
        reader.beginObject();
        while(reader.hasNext()) {
            switch (reader.selectName(textDocumentNames)) {
                case 0:
                    fillColor = JsonParsers.parsePoint(reader, context);
                    break;
                case 1:
                    strokeColor = JsonParsers.parsePoint(reader, context);
                    break;
                case 2:
                    strokeWidth = JsonParsers.parseAnimatableFloat(reader, context);
                    break;
                case 3:
                    tracking = JsonParsers.parseAnimatableFloat(reader, context);
                    break;
                case 4:
                    font = JsonParsers.parseMergePaths(reader, context);
                    break;
                default:
                    // An unmatched key is skipped along with its value, keeping the reader
                    // positioned at the next key or at the end of the object.
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
        // Any style key that never appeared reaches TextStyle as null.
        return new TextStyle(fillColor, strokeColor, strokeWidth, tracking, font);
    }
    /**
     * Index 0 selects the range selector and index 1 the style; the parsed pair is returned in the
     * reverse order, style first.
     */
    public static final JsonReader2.Options rangeShapeNames = JsonReader2.Options.of("s", "a");

    public static TextAnimator parseTextAnimatorData(JsonReader2 reader,
                                                                     ResponseContext context) throws EOFException, JsonParseException {
        TextStyle text = null;
        ComponentBundle range = null;

        reader.beginObject();
        while(reader.hasNext()) {
            switch (reader.selectName(rangeShapeNames)) {
                case 0:
                    range = parseTextRangeSelector(reader, context);
                    break;
                case 1:
                    text = parseTextStyle(reader, context);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();

        return new TextAnimator(text, range);
    }
    /**
     * The switch in parseTextRangeSelector relies on this order: start, end, offset, then the
     * integer units code.
     */
    public static final JsonReader2.Options rangeSelectorNames = JsonReader2.Options.of("s", "e", "o", "r");

    public static ComponentBundle parseTextRangeSelector(JsonReader2 reader,  ResponseContext context) throws EOFException, JsonParseException {
        MergePaths start = null;
        MergePaths end = null;
        MergePaths offset = null;
        ProgressType units = null;

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(rangeSelectorNames)) {
                case 0:
                    start = JsonParsers.parseMergePaths(reader, context);
                    break;
                case 1:
                    end = JsonParsers.parseMergePaths(reader, context);
                    break;
                case 2:
                    offset = JsonParsers.parseMergePaths(reader, context);
                    break;
                case 3:
                    // Code 1 maps to PERCENT and 2 to INDEX; any other value is reported through
                    // context.warn and falls back to INDEX, so 3 logs a warning and yields INDEX.
                    int unitsInt = reader.nextInt();
                    if (unitsInt != 1 && unitsInt != 2) {
                        context.warn("Unsupported text range units: " + unitsInt);
                        units = ProgressType.INDEX;
                    } else {
                        units = unitsInt == 1 ? ProgressType.PERCENT : ProgressType.INDEX;
                    }
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();

        // A missing start with an end present defaults the start to 0.
        if (start == null && end != null) {
            start = new MergePaths(Collections.singletonList(new Keyframe(0)));
        }

        // Offset and units stay null when their keys are absent; start remains null only when end
        // is absent too.
        return new ComponentBundle(start, end, offset, units);
    }

}
