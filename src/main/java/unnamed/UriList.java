/*
 * List of URIs read from a comma-separated string. Each token is unescaped and then Base64-decoded
 * before it is parsed as a URI, and toString reverses these steps, encoding and escaping each URI
 * and joining the results with commas.
 */
package unnamed;

import edu.emory.mathcs.backport.java.util.concurrent.CopyOnWriteArrayList;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class UriList implements Serializable {

    /**
     * Iteration in toString works over a snapshot, so adding during iteration does not disturb it.
     */
    public List uris = new CopyOnWriteArrayList();

    public UriList(String value) {
        // StringTokenizer skips empty tokens, so "a,,b" yields two tokens and an empty string
        // yields an empty list.
        StringTokenizer tokenizer = new StringTokenizer(value, ",");
        while (tokenizer.hasMoreTokens()) {
            try {
                uris.add(new URI(Base64Codec.decode(StringUtils3.unescape(tokenizer.nextToken()))));
            }
            catch (URISyntaxException e) {
                // With the relaxed-parsing flag set, a malformed token is dropped and parsing goes
                // on; otherwise the checked URISyntaxException is rethrown undeclared.
                if (!SystemProps.getBoolean("ical4j.parsing.relaxed")) {
                    throw UriList.<RuntimeException>sneakyThrow(e);
                }
            }
        }
    }

    @Override
    public final String toString() {
        StringBuffer value = new StringBuffer();
        for (Iterator i = uris.iterator(); i.hasNext(); ) {
            value.append(StringUtils3.escape(Base64Codec.encode(StringUtils3.asString(i.next()))));
            // The comma is added only between items, so there is no trailing comma.
            if (i.hasNext()) {
                value.append(',');
            }
        }

        return value.toString();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
