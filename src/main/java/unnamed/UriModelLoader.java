/*
 * Loader for Uri models: Factory2 builds one per call from its stored Context, and each loader
 * returns load data keyed by the Uri with a fetcher from ThumbFetchers.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public class UriModelLoader implements ModelLoader {
    public final Context appContext;

    public static class Factory2 implements MediaSourceFactory {
        public final Context context;

        public Factory2(Context context) {
            this.context = context;
        }

        @Override
        public void release() {
        }

        @Override
        public ModelLoader createChunkSource(MultiModelLoaderFactory multiFactory) {
            return new UriModelLoader(context);
        }
    }

    public UriModelLoader(Context context) {
        // Stores the application context, not the Context passed in.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public boolean handles(Object model) {
        // Casts the model to Uri, so a model of any other type throws ClassCastException.
        return isValidUri((Uri) model);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, DecodeOptions options) {
        return buildUriLoadData((Uri) model, width, height, options);
    }

    public ModelLoader.LoadData buildUriLoadData(Uri uri, int width, int height, DecodeOptions options) {
        // Returns null when MediaStoreChecks.isSupportedSize rejects the requested width and
        // height.
        if (MediaStoreChecks.isSupportedSize(width, height)) {
            return new ModelLoader.LoadData(new FileKeyedData(uri), ThumbFetchers.create(appContext, uri));
        }
        return null;
    }

    public boolean isValidUri(Uri uri) {
        return MediaStoreChecks.isSupportedUri(uri);
    }
}
