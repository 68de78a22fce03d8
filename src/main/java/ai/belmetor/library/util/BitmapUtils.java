/*
 * Decodes image files into bitmaps, either straight into an ImageView or for an asset fetched
 * through AssetsCacheManager. In the asset path the result reaches the caller through
 * OnBitmapReady.
 */
package ai.belmetor.library.util;

import ai.belmetor.library.internal.storage.cache.AssetsCacheManager;
import ai.belmetor.library.model.AssetEntity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * Each callback from the cache manager leads to one of these: a decoded bitmap, or a failure
     * when the fetch fails or the file doesn't decode.
     */
    public interface OnBitmapReady {
        void onBitmapReady(Bitmap bitmap);

        void onBitmapFailedToLoad();
    }

    // A file that doesn't decode leaves the image view unchanged.
    public static void loadBitmap(String path, ImageView imageView) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    // Downloads the asset unless it is cached, then decodes it; runs on the calling thread.
    public static void loadBitmapForAsset(Context context, String url, AssetEntity.AssetType type, final OnBitmapReady listener) {
        // The request is an entity built from the url and type alone.
        AssetsCacheManager.getAssetEntity(AssetsCacheManager.createEmptyEntity(context, url, type),
                new AssetsCacheManager.OnDownloadFinished() {
                    @Override
                    public void onSuccess(AssetEntity entity) {
                        // A fetched file that BitmapFactory can't decode yields null, and is
                        // reported as a failure rather than passed on as a null bitmap.
                        Bitmap bitmap = BitmapFactory.decodeFile(entity.getFile().getPath());
                        if (bitmap != null) {
                            listener.onBitmapReady(bitmap);
                        } else {
                            listener.onBitmapFailedToLoad();
                        }
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        listener.onBitmapFailedToLoad();
                    }
                });
    }
}
