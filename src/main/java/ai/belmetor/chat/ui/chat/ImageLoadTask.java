/*
 * A Runnable queued on the IO pool by loadImageAsync. It resolves its string as an image asset
 * through BitmapUtils, using the adapter's context, and hands the result to a BitmapReadyCallback
 * that carries this task's view and scroll flag to the main-thread step.
 */
package ai.belmetor.chat.ui.chat;

import ai.belmetor.library.model.AssetEntity;
import ai.belmetor.library.util.BitmapUtils;

import android.widget.ImageView;

public class ImageLoadTask implements Runnable {

    public final ChatMessagesAdapter adapter;
    public final String url;
    public final ImageView imageView;
    public final boolean scrollOnLoad;

    public ImageLoadTask(ChatMessagesAdapter adapter, String url, ImageView imageView, boolean scrollOnLoad) {
        this.adapter = adapter;
        this.url = url;
        this.imageView = imageView;
        this.scrollOnLoad = scrollOnLoad;
    }

    @Override
    public void run() {
        BitmapUtils.loadBitmapForAsset(adapter.context, url, AssetEntity.AssetType.IMAGE, new BitmapReadyCallback(this));
    }
}
