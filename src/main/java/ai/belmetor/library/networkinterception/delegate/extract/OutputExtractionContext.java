package ai.belmetor.library.networkinterception.delegate.extract;

import java.io.OutputStream;

import kotlin.jvm.functions.Function2;

/** The stream to capture and the callback that receives the captured body. */
public final class OutputExtractionContext {
    private final OutputStream stream;
    private final Function2 callback;

    public OutputExtractionContext(OutputStream stream, Function2 callback) {
        this.stream = stream;
        this.callback = callback;
    }

    public OutputStream getStream() {
        return stream;
    }

    public Function2 getCallback() {
        return callback;
    }
}
