package unnamed;

import android.util.JsonWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

public final class JsonWriterAction extends iq3 implements yt2 {
    public final TombstoneEvent event;
    public final int flags;

    public JsonWriterAction(TombstoneEvent event, int flags) {
        super(1);
        this.event = event;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object obj) {
        writeJson((OutputStream) obj);
        return ok8.a;
    }

    public final void writeJson(OutputStream outputStream) {
        try {
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(outputStream, ob0.b));
            event.writeTo(writer, flags);
            // Flushing, not closing, pushes out buffered characters while leaving the caller's
            // stream open. Closing the writer would close that stream too.
            writer.flush();
        } catch (Throwable thrown) {
            // Checked exceptions pass through invoke unchanged and undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
