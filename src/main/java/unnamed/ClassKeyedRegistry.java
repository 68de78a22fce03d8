/*
 * Maps class types to FileEncoder listeners in a list kept in registration order. A lookup returns
 * the listener of the first entry whose type is the queried class or one of its supertypes, or
 * null when no entry fits.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ClassKeyedRegistry {
    public final List<Entry> entries = new ArrayList<>();

    public static final class Entry {
        public final Class type;
        public final FileEncoder listener;

        public Entry(Class type, FileEncoder listener) {
            this.type = type;
            this.listener = listener;
        }

        public boolean accepts(Class candidate) {
            return type.isAssignableFrom(candidate);
        }
    }

    public synchronized void register(Class type, FileEncoder listener) {
        Entry entry = new Entry(type, listener);
        entries.add(entry);
    }

    /**
     * First match wins, so a broad type registered early shadows narrower ones added later. For
     * example, registering Object and then String makes a String lookup return the Object
     * listener.
     */
    public FileEncoder findListener(Class type) {
        synchronized (this) {
            for (Entry entry : entries) {
                if (entry.accepts(type)) {
                    return entry.listener;
                }
            }
        }
        return null;
    }
}
