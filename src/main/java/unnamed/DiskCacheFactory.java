/*
 * Builds a disk cache in a directory that a provider supplies. The result is null when the
 * provider gives no directory, or when the directory is missing and mkdirs fails; otherwise dj1.c
 * gets the directory and maxSize.
 */
package unnamed;

import java.io.File;

public abstract class DiskCacheFactory implements ui1.a {

  public final DirectoryProvider directoryProvider;
  public final long maxSize;

  public DiskCacheFactory(DirectoryProvider provider, long diskCacheSize) {
    this.maxSize = diskCacheSize;
    this.directoryProvider = provider;
  }

  @Override
  public ui1 build() {
    File cacheDir = directoryProvider.getDirectory();
    if (cacheDir == null) {
      return null;
    }

    if (cacheDir.isDirectory() || cacheDir.mkdirs()) {
      return dj1.c(cacheDir, maxSize);
    }

    return null;
  }

  public interface DirectoryProvider {
    File getDirectory();
  }
}
