package ai.belmetor.library.internal.storage.cache;

import ai.belmetor.library.model.AssetEntity;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads chat assets once into the app's cache folder, one file a URL. */
public final class AssetsCacheManager {
    private AssetsCacheManager() {
    }

    public interface OnDownloadFinished {
        void onSuccess(AssetEntity entity);

        void onFailed(Throwable error);
    }

    public static AssetEntity createEmptyEntity(Context context, String url, AssetEntity.AssetType type) {
        File folder = new File(context.getCacheDir(), "belmetor_assets");
        folder.mkdirs();
        return new AssetEntity(url, type, new File(folder, type.name().toLowerCase() + "_" + Integer.toHexString(url.hashCode())));
    }

    // Runs on the calling thread; a failed download leaves no partial file.
    public static void getAssetEntity(AssetEntity entity, OnDownloadFinished listener) {
        File file = entity.getFile();
        if (file.length() > 0) {
            listener.onSuccess(entity);
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
            try {
                if (connection.getResponseCode() >= 300) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + entity.getUrl());
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
            } finally {
                connection.disconnect();
            }
            listener.onSuccess(entity);
        } catch (IOException e) {
            file.delete();
            listener.onFailed(e);
        }
    }
}
