/*
 * Adapts a media3 MediaSession to FutureCompleterAdapter.Resolver. attachCompleter passes the
 * stored session, a null, the stored flag and the given completer to androidx.media3.session.f.b,
 * and returns whatever that call returns.
 */
package unnamed;

public final class SessionCompleterAdapter implements FutureCompleterAdapter.Resolver {
    public final androidx.media3.session.MediaSession session;

    public final boolean flag;

    public SessionCompleterAdapter(androidx.media3.session.MediaSession session, androidx.media3.session.MediaSession.ControllerInfo controllerInfo, boolean flag) {
        this.session = session;
        this.flag = flag;
    }

    @Override
    public final Object attachCompleter(FutureCompleterAdapter.Completer completer) {
        return androidx.media3.session.f.b(session, null, flag, completer);
    }
}
