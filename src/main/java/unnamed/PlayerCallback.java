/*
 * Receives player events: track changes, progress, status codes, errors, completion and close.
 */
package unnamed;

public interface PlayerCallback {
    void close();

    void onTrackChanged(Encoding encoding);

    void onProgress(int i);

    void onError(PlayerError playerError);

    void onComplete();

    void onStatus(int i);
}
