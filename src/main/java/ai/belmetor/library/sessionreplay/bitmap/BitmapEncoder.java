/*
 * Writes a bitmap's encoded bytes to a stream and may throw ProcessingException when encoding
 * fails.
 */
package ai.belmetor.library.sessionreplay.bitmap;

import ai.belmetor.library.sessionreplay.monitoring.ProcessingException;

import android.graphics.Bitmap;

import java.io.OutputStream;

public interface BitmapEncoder {
    void encode(Bitmap bitmap, OutputStream outputStream) throws ProcessingException;
}
