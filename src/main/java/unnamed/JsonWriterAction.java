/*
 * Wraps a TombstoneEvent as a one-argument function that serializes the event as JSON into
 * whatever OutputStream it is given; TombstoneHub hands it to a ring's readAll.
 */
package unnamed;

import android.util.JsonWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class JsonWriterAction extends Lambda implements Function1 {
    public final TombstoneEvent event;
    public final int flags;

    public JsonWriterAction(TombstoneEvent event, int flags) {
        // The arity passed to Lambda is 1, matching Function1.
        super(1);
        this.event = event;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object obj) {
        writeJson((OutputStream) obj);
        return Unit.INSTANCE;
    }

    public final void writeJson(OutputStream outputStream) {
        try {
            // The writer is flushed but never closed, so the stream stays open and owned by the
            // caller.
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(outputStream, ob0.b));
            event.writeTo(writer, flags);
            writer.flush();
        } catch (Throwable thrown) {
            // Any failure, checked ones included, leaves invoke unwrapped, because
            // Function1.invoke declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
