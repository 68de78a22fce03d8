package unnamed;

public class HttpUrlLoader implements ModelLoader {

    public static final Option timeoutOption = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", Integer.valueOf(2500));
    public final ModelCache modelCache;

    @Override
    public boolean canHandle(Object s) {
        // Models are cast to GlideUrl, so any other type throws ClassCastException.
        return canHandleUrl((GlideUrl) s);
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, DecodeOptions options) {
        return loadDataFor((GlideUrl) model, width, height, options);
    }

    public static class Factory2 implements MediaSourceFactory {
        public final ModelCache modelCache = new ModelCache(500L);

        @Override
        public void release() {

        }

        @Override
        public ModelLoader createChunkSource(MultiModelLoaderFactory multiFactory) {
            return new HttpUrlLoader(this.modelCache);
        }
    }

    public HttpUrlLoader(ModelCache modelCache) {
        this.modelCache = modelCache;
    }

    public ModelLoader.LoadData loadDataFor(GlideUrl model, int width, int height, DecodeOptions options) {
        ModelCache modelCache = this.modelCache;
        if (modelCache != null) {
            // Width and height are fixed at 0, so the cache ignores requested sizes; the first
            // model seen is stored as its own value, and later equal models are swapped for that
            // instance.
            Object obj = modelCache.get(model, 0, 0);
            if (obj == null) {
                modelCache.put(model, 0, 0, model);
            } else {
                model = (GlideUrl) obj;
            }
        }
        return new ModelLoader.LoadData(model, new HttpUrlFetcher(model, ((Integer) options.get(timeoutOption)).intValue()));
    }

    public boolean canHandleUrl(GlideUrl url) {
        return true;
    }
}
