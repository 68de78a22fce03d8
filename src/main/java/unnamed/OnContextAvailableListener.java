package unnamed;

import android.content.Context;

/** Listener notified when a context becomes available. */
public interface OnContextAvailableListener {

  /**
   * Invoked with the context once it becomes available.
   */
  void onContextAvailable(Context context);
}
