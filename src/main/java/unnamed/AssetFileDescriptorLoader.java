/*
 * Loads an AssetFileDescriptor for a URI through the inherited g() and closes it again later: a()
 * reports the handled type, and c() casts the object it receives before closing it.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A wrapper for opening content assets content. This will only work on inputs supported by the
 * system's {@link ContentResolver}.
 */
public final class AssetFileDescriptorLoader extends k64 {
  public AssetFileDescriptorLoader(ContentResolver resourceResolver, Uri resourceUrl,
      boolean frescoResizingEnabled) {
    super(resourceResolver, resourceUrl, frescoResizingEnabled);
  }

  @Override
  public Class a() {
    return AssetFileDescriptor.class;
  }

  @Override
  public void c(Object assetFileDescriptor) throws IOException {
    closeDescriptor((AssetFileDescriptor) assetFileDescriptor);
  }

  public void closeDescriptor(AssetFileDescriptor assetFileDescriptor) throws IOException {
    assetFileDescriptor.close();
  }

  @Override
  public AssetFileDescriptor f(Uri uri, ContentResolver resourceResolver)
      throws FileNotFoundException {
    AssetFileDescriptor assetFileDescriptor = g(uri);

    // When g() gives null, the message and the URI go to q69.a, and the method returns null
    // instead of throwing.
    if (assetFileDescriptor != null) {
      return assetFileDescriptor;
    }

    q69.a("FileDescriptor is null for: ", uri);
    return null;
  }
}
