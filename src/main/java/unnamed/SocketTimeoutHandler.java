/*
 * Handles timeouts for one socket on top of fl. w builds the exception to raise for a timeout, and
 * C closes the socket, logging a warning instead of throwing if the close fails.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

public final class SocketTimeoutHandler extends fl {

    public final Socket socket;

    public SocketTimeoutHandler(Socket socket) {
        super();
        this.socket = socket;
    }

    @Override
    public IOException w(IOException cause) {
        // Always returns a SocketTimeoutException with the message "timeout", chaining the given
        // cause when it is not null.
        SocketTimeoutException ioe = new SocketTimeoutException("timeout");
        if (cause != null) {
            ioe.initCause(cause);
        }

        return ioe;
    }

    @Override
    public void C() {
        try {
            this.socket.close();
        } catch (Exception e) {
            c79.a().log(Level.WARNING, "Failed to close timed out socket " + this.socket, e);
        } catch (AssertionError e) {
            // An AssertionError is logged only when c79.b accepts it; any other is rethrown.
            if (!c79.b(e)) {
                throw e;
            }

            c79.a().log(Level.WARNING, "Failed to close timed out socket " + this.socket, e);
        }

    }
}
