package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Callback that receives content offered for insertion.
 */
public interface ContentReceiver {

  /**
   * Requests the receiver to handle the given content.
   *
   * @param payload the content to handle.
   */
  @Nullable
  ContentPayload onReceiveContent(@NonNull ContentPayload payload);
}
