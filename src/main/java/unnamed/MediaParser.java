/*
 * Reads the fields of a JSON object into a ShapeDefinition. "nm" gives the name, "mm" gives a mode
 * looked up by integer id, and "hd" gives the hidden flag; other fields are skipped with their
 * values. Absent fields leave null, null and false. No begin or end calls are made here, so the
 * caller must already be inside the object.
 */
package unnamed;

import java.io.EOFException;

public abstract class MediaParser {
   public static final JsonReader2.Names FIELD_NAMES = JsonReader2.Names.of("nm", "mm", "hd");

   public static ShapeDefinition parseMedia(JsonReader2 reader) throws EOFException, JsonFormatException {
      String name = null;
      ShapeDefinition.Mode matchMode = null;
      boolean hidden = false;

      while(reader.hasNext()) {
         // The index is the field's position in FIELD_NAMES; any other index means an unknown
         // name.
         int index = reader.selectName(FIELD_NAMES);
         if (index != 0) {
            if (index != 1) {
               if (index != 2) {
                  reader.skipName();
                  reader.skipValue();
               } else {
                  hidden = reader.nextBoolean();
               }
            } else {
               matchMode = ShapeDefinition.Mode.forId(reader.nextInt());
            }
         } else {
            name = reader.nextString();
         }
      }

      return new ShapeDefinition(name, matchMode, hidden);
   }
}
