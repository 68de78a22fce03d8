/*
 * Runs a list of sanitizers in the order they were added, each receiving the previous one's
 * output; addSanitizer ignores null. An empty chain or a null input returns the input unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;

public final class SanitizerChain implements UntypedSanitizer {
    public final List sanitizers = new ArrayList();

    public final void addSanitizer(UntypedSanitizer sanitizer) {
        if(sanitizer != null) {
            this.sanitizers.add(sanitizer);
        }
    }

    // Applies each sanitizer in turn and stops once the value is null.
    @Override
    public Object sanitize(Object value) {
        Iterator iterator = this.sanitizers.iterator();
        while(true) {
            if(!iterator.hasNext()) {
                break;
            }

            Object next = iterator.next();
            Unit applied = null;
            if(value != null) {
                value = ((UntypedSanitizer)next).sanitize(value);
                applied = Unit.INSTANCE;
            }

            // applied stays null only when the value was already null, so a sanitizer that returns
            // null ends the chain at the next step.
            if(applied == null) {
                break;
            }
        }

        return value;
    }
}
