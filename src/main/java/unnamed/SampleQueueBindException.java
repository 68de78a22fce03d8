/*
 * IOException raised when a sample queue cannot be bound to a track group, naming the group's MIME
 * type.
 */
package unnamed;

import java.io.IOException;

public final class SampleQueueBindException extends IOException {
    public SampleQueueBindException(String mimeType) {
        super("Unable to bind a sample queue to TrackGroup with MIME type " + mimeType + ".");
    }
}
