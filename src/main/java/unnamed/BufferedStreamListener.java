/*
 * Wraps a StreamListener so that byte counts, errors and close events reach it through a
 * TransportExecutor, while incoming streams are kept in a queue here. messagesAvailable drains the
 * reader into pendingStreams on the caller's thread, and pollStream hands them out in arrival
 * order.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;

public final class BufferedStreamListener implements Streams.StreamListener {
    public final Queue<InputStream> pendingStreams = new ArrayDeque<>();
    public final Streams.StreamListener listener;
    public final BufferedStreamListener.TransportExecutor executor;

    public BufferedStreamListener(Streams.StreamListener listener, BufferedStreamListener.TransportExecutor executor) {
        // Both arguments are required; a null throws NullPointerException carrying the given name
        // as its message.
        this.listener = Preconditions.checkNotNull(listener, "listener");
        this.executor = Preconditions.checkNotNull(executor, "transportExecutor");
    }

    @Override
    public void messagesAvailable(Source.Reader reader) {
        // reader.next returning null marks the reader as drained; the check also keeps
        // ArrayDeque.add from throwing on a null element.
        while (true) {
            InputStream next = reader.next();
            if (next != null) {
                this.pendingStreams.add(next);
            } else {
                return;
            }
        }
    }

    @Override
    public void onBytes(final int numBytes) {
        // numBytes is captured for the Runnable, which may run later on the executor's thread.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                BufferedStreamListener.this.listener.onBytes(numBytes);
            }
        });
    }

    @Override
    public void onError(final Throwable t) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                BufferedStreamListener.this.listener.onError(t);
            }
        });
    }

    @Override
    public void onClosed(final boolean successful) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                BufferedStreamListener.this.listener.onClosed(successful);
            }
        });
    }

    public InputStream pollStream() {
        // Returns null when no stream is queued.
        return this.pendingStreams.poll();
    }

    public interface TransportExecutor {
        void execute(Runnable runnable);
    }
}
