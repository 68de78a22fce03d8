package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implementations decide how each URL is opened; callers depend only on this method.
 */
public interface HttpConnectionFactory {
    /**
     * Creates a connection to the given URL.
     *
     * @param url The url.
     * @return The connection.
     * @throws IOException If the connection cannot be created.
     */
    HttpURLConnection openConnection(final URL url) throws IOException;
}
