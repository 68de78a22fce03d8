/*
 * Upper-cases only the first character using the default locale, so "hello world" becomes "Hello
 * world". Null and empty input are returned unchanged.
 */
package unnamed;

import java.util.Locale;

public final class ItemTextFormatter {
    private ItemTextFormatter() {
    }

    // Sentence case: the first letter upper case.
    public static String format(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
