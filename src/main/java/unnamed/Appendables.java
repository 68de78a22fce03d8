/*
 * Appends one element to an Appendable, using the supplied transform when there is one, otherwise
 * appending it as a CharSequence, as a single char for a Character, or as its String.valueOf text.
 */
package unnamed;

import java.io.IOException;
import kotlin.jvm.functions.Function1;

public abstract class Appendables {
    public static void appendTo(Appendable appendable, Object element, Function1 transform) throws IOException {
        if (transform != null) {
            appendable.append((CharSequence)transform.invoke(element));
        } else if (element == null ? true : element instanceof CharSequence) {
            appendable.append((CharSequence)element);
        } else if (element instanceof Character) {
            appendable.append(((Character)element).charValue());
        } else {
            appendable.append((CharSequence)String.valueOf(element));
        }
    }
}
