/*
 * The main-thread final step of an image load: it sets the bitmap on the task's view and, for
 * loads marked scrollOnLoad, may jump the list to its last row.
 */
package ai.belmetor.chat.ui.chat;

import android.graphics.Bitmap;

public class ImageSetRunnable implements Runnable {

    public final BitmapReadyCallback callback;
    public final Bitmap bitmap;

    public ImageSetRunnable(BitmapReadyCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        callback.task.imageView.setImageBitmap(bitmap);

        if (callback.task.scrollOnLoad) {
            // Scrolls only while the adapter flag is still set and then clears it; with 10
            // messages, it selects position 9.
            if (callback.task.adapter.scrollToBottom) {
                callback.task.adapter.listView.setSelection(callback.task.adapter.getCount() - 1);
                callback.task.adapter.scrollToBottom = false;
            }
        }
    }
}
