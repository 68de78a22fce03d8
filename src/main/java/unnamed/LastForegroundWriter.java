/*
 * Writes a fixed timestamp as decimal UTF-8 text to the OutputStream it receives, as a Kotlin
 * one-argument function. SessionStore2.setTimestamp hands it to PurgeFileStore.write. An
 * IOException leaves through rethrow, so invoke needs no throws clause.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LastForegroundWriter extends Lambda implements Function1 {
    public final long timestamp;

    public LastForegroundWriter(long j) {
        super(1);
        this.timestamp = j;
    }

    @Override
    public Object invoke(Object obj) {
        write((OutputStream) obj);
        return Unit.INSTANCE;
    }

    public final void write(OutputStream out) {
        try {
            // The value 12345 becomes the five bytes "12345" with no newline;
            // SessionStore2.getTimestamp trims the text and parses it back.
            out.write(String.valueOf(this.timestamp).getBytes(Charsets.UTF_8));
        } catch (IOException e) {
            // rethrow never returns normally; the throw here only ends the catch block.
            throw rethrow(e);
        }
    }

    // Passes the checked exception on unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased at run time, so the cast checks nothing and the original IOException object
        // is what propagates.
        throw (T) thrown;
    }
}
