/*
 * Reads the fields of an already opened JSON object into an l76, matching each name by its index
 * in fieldNames and skipping unknown ones. Absent fields stay null, and a repeated field keeps its
 * last value.
 */
package unnamed;

import java.io.EOFException;

public abstract class RecordParser {

    /**
     * Each name's position is its case number in parseRecord, so reordering or inserting names
     * must be mirrored in the switch.
     */
    public static final JsonReader2.NameOptions fieldNames = JsonReader2.NameOptions.of(
            "nm", "sy", "pt", "p", "r", "or", "os", "ir", "is", "hd", "d");

    public static l76 parseRecord(JsonReader2 reader, Environment2 environment, int points)
            throws EOFException, cm3 {
        boolean hidden = false;
        // The default direction comes from points: a value of 3 starts reversed, until a "d" field
        // overrides it.
        boolean reversed = points == 3;
        String name = null;
        l76.a type = null;
        sd pointsValue = null;
        ie position = null;
        sd rotation = null;
        sd innerRadius = null;
        sd outerRadius = null;
        sd innerRoundedness = null;
        sd outerRoundedness = null;

        while (reader.hasNext()) {
            switch (reader.selectName(fieldNames)) {
                case 0:
                    name = reader.nextString();
                    break;
                case 1:
                    type = l76.a.d(reader.nextInt());
                    break;
                case 2:
                    pointsValue = JsonParsers.parseFloatValue(reader, environment, false);
                    break;
                case 3:
                    position = PathValueParser.parse(reader, environment);
                    break;
                case 4:
                    rotation = JsonParsers.parseFloatValue(reader, environment, false);
                    break;
                case 5:
                    // Radii use parseFloat, while the other numeric fields use parseFloatValue
                    // with false.
                    outerRadius = JsonParsers.parseFloat(reader, environment);
                    break;
                case 6:
                    outerRoundedness = JsonParsers.parseFloatValue(reader, environment, false);
                    break;
                case 7:
                    innerRadius = JsonParsers.parseFloat(reader, environment);
                    break;
                case 8:
                    innerRoundedness = JsonParsers.parseFloatValue(reader, environment, false);
                    break;
                case 9:
                    hidden = reader.nextBoolean();
                    break;
                case 10:
                    int direction = reader.nextInt();
                    // Only a direction of 3 sets reversed; any other value clears it, whatever
                    // points was.
                    reversed = direction == 3;
                    break;
                default:
                    // Both the name and its value are consumed so the reader stays on the next
                    // field.
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }

        // Inner values precede outer ones here, unlike the order of the switch cases.
        return new l76(name, type, pointsValue, position, rotation, innerRadius, outerRadius,
                innerRoundedness, outerRoundedness, hidden, reversed);
    }
}
