/*
 * Reads colours, points, point lists and single floats from a JsonReader2, scaling point
 * coordinates by the given factor. parsePoint picks a layout from the next token: bare numbers, a
 * numeric array, or an object with x and y names. parsePointList enters each inner array and hands
 * it to parsePoint, whose NUMBER branch then reads the coordinates from inside that array.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PointF;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

public abstract class JsonValueParsers {
    public static final JsonReader2.Options POINT_NAMES = JsonReader2.Options.of("x", "y");

    public static int parseColor(JsonReader2 reader) throws EOFException, MalformedJsonException {
        reader.beginArray();
        // Components are read as 0 to 1 values, scaled by 255 and truncated: 0.5 becomes 127 and
        // 1.0 becomes 255; alpha is always 255 and any values after the third are skipped.
        int r = (int)(reader.nextDouble() * 255.0D);
        int g = (int)(reader.nextDouble() * 255.0D);
        int b = (int)(reader.nextDouble() * 255.0D);

        while(reader.hasNext()) {
            reader.skipValue();
        }

        reader.endArray();
        return Color.argb(255, r, g, b);
    }

    public static PointF parsePoint(JsonReader2 reader, float scale) throws EOFException, MalformedJsonException {
        JsonReader2.Token token = reader.peek();
        switch (token) {
            case NUMBER:
                return parsePointNumbers(reader, scale);
            case BEGIN_ARRAY:
                return parsePointArray(reader, scale);
            case BEGIN_OBJECT:
                return parsePointObject(reader, scale);
            default:
                Failures.fail("Unknown point starts with ", reader.peek());
                return null;
        }
    }

    public static PointF parsePointArray(JsonReader2 reader, float scale) throws EOFException, MalformedJsonException {
        reader.beginArray();
        float x = (float)reader.nextDouble();
        float y = (float)reader.nextDouble();

        while(reader.peek() != JsonReader2.Token.END_ARRAY) {
            reader.skipValue();
        }

        reader.endArray();
        return new PointF(x * scale, y * scale);
    }

    /**
     * Expects the reader already inside an array and leaves it there: it skips any extra values
     * but does not call endArray, which the caller must do.
     */
    public static PointF parsePointNumbers(JsonReader2 reader, float scale) throws EOFException, MalformedJsonException {
        float x = (float)reader.nextDouble();
        float y = (float)reader.nextDouble();

        while(reader.hasNext()) {
            reader.skipValue();
        }

        return new PointF(x * scale, y * scale);
    }

    public static PointF parsePointObject(JsonReader2 reader, float scale) throws EOFException, MalformedJsonException {
        float x = 0.0F;
        float y = 0.0F;
        reader.beginObject();

        while(reader.hasNext()) {
            // Cases 0 and 1 follow the order of POINT_NAMES; a missing name leaves its coordinate
            // at 0, and unknown names are skipped together with their values.
            switch(reader.selectName(POINT_NAMES)) {
                case 0:
                    x = parseFloatValue(reader);
                    break;
                case 1:
                    y = parseFloatValue(reader);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();
        return new PointF(x * scale, y * scale);
    }

    public static List parsePointList(JsonReader2 reader, float scale) throws EOFException, MalformedJsonException {
        List points = new ArrayList();

        // The for update closes each inner array after parsePoint; for [[1,2],[3,4]] with scale 2
        // the list is (2,4),(6,8), and the loop stops at the first token that is not an inner
        // array.
        for(reader.beginArray(); reader.peek() == JsonReader2.Token.BEGIN_ARRAY; reader.endArray()) {
            reader.beginArray();
            points.add(parsePoint(reader, scale));
        }

        reader.endArray();
        return points;
    }

    public static float parseFloatValue(JsonReader2 reader) throws EOFException, MalformedJsonException {
        JsonReader2.Token token = reader.peek();
        switch (token) {
            case NUMBER:
                return (float)reader.nextDouble();
            // An array yields its first number and skips the rest, so [3,9] reads as 3.
            case BEGIN_ARRAY:
                reader.beginArray();
                float val = (float)reader.nextDouble();

                while(reader.hasNext()) {
                    reader.skipValue();
                }

                reader.endArray();
                return val;
            default:
                Errors.fail("Unknown value for token of type ", token);
                return 0.0F;
        }
    }
}
