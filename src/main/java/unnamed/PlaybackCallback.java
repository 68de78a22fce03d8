/*
 * Callback with an update taking an EventSink and a long position, plus onFinished.
 */
package unnamed;

public interface PlaybackCallback {
  void onUpdate(EventSink status, long positionMs);

  void onFinished();
}
