/*
 * Declares string callbacks for add, remove, put, contains, update, parse, clear and reset; none
 * returns a value, and only parse may throw ParseException.
 */
package unnamed;

import java.text.ParseException;

public interface StringEventHandler {
   public void remove(String value);

   public void clear();

   public void add(String value);

   public void contains(String value);

   public void put(String key, String value);

   public void parse(String value) throws ParseException;

   public void reset();

   public void update(String value);
}
