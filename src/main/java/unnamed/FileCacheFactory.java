/*
 * Creates one FileBackedImageCache per request. Each gets this factory's name, directory and
 * directory provider, the request's context and configured maxSize, and the cache that the
 * delegate factory builds for the same request.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.concurrent.Callable;

public final class FileCacheFactory implements ImageCache.ImageCacheFactory {
    public final String name;
    public final File directory;
    public final Callable directoryProvider;
    public final ImageCache.ImageCacheFactory delegate;

    public FileCacheFactory(String name, File directory,
                            Callable directoryProvider,
                            @NonNull ImageCache.ImageCacheFactory delegate) {

        this.name = name;
        this.directory = directory;
        this.directoryProvider = directoryProvider;
        // Only the delegate is required here; name, directory and provider may be null as far as
        // this class checks.
        this.delegate = java.util.Objects.requireNonNull(delegate);
    }

    @Override
    public ImageCache create(@NonNull ImageCache.ImageCacheRequest request) {
        java.util.Objects.requireNonNull(request);

        return new FileBackedImageCache(request.context,
                this.name,
                this.directory,
                this.directoryProvider,
                request.config.maxSize,
                this.delegate.create(request));
    }
}
