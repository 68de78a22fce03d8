/*
 * Declares a buffer of frames. Callers read the frame count, the current index and its delay, and
 * the current bitmap. They move through the frames with advance and reset. The nested provider
 * hands out bitmaps and byte and int arrays and takes them back.
 */
package unnamed;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface BitmapBuffer {
    int getFrameCount();

    void setConfig(Bitmap.Config config);

    Bitmap getBitmap();

    int getCurrentIndex();

    int getDelay();

    ByteBuffer getData();

    int getByteSize();

    void reset();

    void advance();

    void clear();

    public interface BitmapProvider {
        Bitmap obtainBitmap(int width, int height, Bitmap.Config config);

        byte[] getByteArray(int size);

        void putByteArray(byte[] bytes);

        int[] getIntArray(int size);

        void releaseBitmap(Bitmap bitmap);

        void putIntArray(int[] array);
    }
}
