/*
 * Parses a 2D point from JSON given either as an array or as two bare numbers, divides each
 * coordinate by 100 and multiplies by scale. Example: [50, 200] with scale 2 gives (1.0, 4.0).
 */
package unnamed;

import java.io.EOFException;

public class PointFParser implements AudioFrameReader {
    public static final PointFParser INSTANCE = new PointFParser();

    @Override
    public LottieVector2 parse(JsonReader2 reader, float scale) throws EOFException, JsonParseException {
        boolean isArray = reader.peek() == JsonReader2.Token.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }

        float x = (float) reader.nextDouble();
        float y = (float) reader.nextDouble();
        // Values after the first two are skipped so that endArray finds the reader at the array's
        // end.
        while (reader.hasNext()) {
            reader.skipValue();
        }

        if (isArray) {
            reader.endArray();
        }

        x /= 100.0F;
        y /= 100.0F;
        return new LottieVector2(x * scale, y * scale);
    }
}
