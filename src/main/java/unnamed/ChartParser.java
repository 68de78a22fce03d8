/*
 * Reads one JSON object into a FontGlyph by matching each key against a fixed option table. The
 * keys ch, size, w, style and fFamily fill scalar fields, and data is an object whose shapes array
 * is parsed element by element through ContentParser. Unknown keys at either level are skipped
 * along with their values, so extra fields are tolerated. Absent fields keep their starting values
 * of '\0', 0.0 or null, and a missing shapes array gives an empty list.
 */
package unnamed;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

public abstract class ChartParser {
    /**
     * Position in this list is the index selectName returns, so it defines the switch cases in
     * parseChart: 0 is ch, 1 size, 2 w, 3 style, 4 fFamily, 5 data. Reordering the names changes
     * which branch handles each key.
     */
    public static final JsonReader2.Options CHART_FIELDS = JsonReader2.Options.of("ch", "size", "w", "style", "fFamily", "data");
    public static final JsonReader2.Options SHAPES_FIELDS = JsonReader2.Options.of("shapes");

    public static final FontGlyph parseChart(JsonReader2 reader, Environment2 env) throws EOFException, JsonReadException {
        char ch = '\0';
        double size = 0.0;
        double w = 0.0;
        String style = null;
        String fFamily = null;
        List<GlyphShape> shapes = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(CHART_FIELDS)) {
                case 0:
                    // Only the first character of the string is kept, so "AB" gives 'A'; an empty
                    // string makes charAt throw StringIndexOutOfBoundsException.
                    ch = reader.nextString().charAt(0);
                    break;
                case 1:
                    size = reader.nextDouble();
                    break;
                case 2:
                    w = reader.nextDouble();
                    break;
                case 3:
                    style = reader.nextString();
                    break;
                case 4:
                    fFamily = reader.nextString();
                    break;
                case 5:
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if (reader.selectName(SHAPES_FIELDS) == 0) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                // Each parsed element is cast to GlyphShape, so content of any
                                // other type ends the parse with ClassCastException.
                                shapes.add((GlyphShape) ContentParser.parse(reader, env));
                            }
                            reader.endArray();
                        } else {
                            reader.skipName();
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new FontGlyph(shapes, ch, size, w, style, fFamily);
    }
}
