/*
 * Builds a DefaultImageCache from five fields of the request; request.getClass() throws
 * NullPointerException first if the request is null.
 */
package unnamed;

public final class DefaultImageCacheFactory implements ImageCache.ImageCacheFactory {

    @Override
    public ImageCache create(ImageCache.ImageCacheRequest request) {
        request.getClass();
        return new DefaultImageCache(request.context, request.streamFetcher, request.fileChecker, request.fileSize, request.extra);
    }
}
