/*
 * Static entry points that pass file, stream and socket arguments unchanged to ue5 and te5 and
 * return their results. They add no logic of their own, so behaviour and failures come entirely
 * from those delegates.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class se5 {
    public static final hi7 a() {
        return ue5.a();
    }

    public static final m10 b(hi7 sink) {
        return ue5.b(sink);
    }

    public static final n10 c(hm7 source) {
        return ue5.c(source);
    }

    public static final hi7 d(File file, boolean append) {
        return te5.a(file, append);
    }

    public static final hi7 e(OutputStream stream) {
        return te5.b(stream);
    }

    /**
     * Like the other socket variants h and k, this declares IOException, which the file and stream
     * variants do not.
     */
    public static final hi7 f(Socket socket) throws IOException {
        return te5.c(socket);
    }

    /**
     * Passes mask and marker straight through to te5.d along with file and append.
     */
    public static hi7 g(File file, boolean append, int mask, Object marker) {
        return te5.d(file, append, mask, marker);
    }

    public static final pl7 h(Socket socket) throws IOException {
        return te5.e(socket);
    }

    public static final hm7 i(File file) {
        return te5.f(file);
    }

    public static final hm7 j(InputStream stream) {
        return te5.g(stream);
    }

    public static final hm7 k(Socket socket) throws IOException {
        return te5.h(socket);
    }
}
