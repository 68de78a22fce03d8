package unnamed;

import android.net.Uri;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A {@link DataSource} that keeps track of the number of bytes read from upstream. */
public final class ByteCountingDataSource implements DataSource {

  public final DataSource upstream;
  public long bytesRead;
  public Uri uri;
  public Map<String, List<String>> responseHeaders;

  /** @param upstream the {@link DataSource} upstream. */
  public ByteCountingDataSource(
      DataSource upstream) {
    this.upstream = Preconditions.checkNotNull(upstream);
    this.uri = Uri.EMPTY;
    this.responseHeaders = Collections.emptyMap();
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    // Record the requested URI first so getLastUri has a value even if upstream open throws.
    // Headers are cleared so none from an earlier open survive.
    uri = dataSpec.uri;
    responseHeaders = Collections.emptyMap();
    try {
      return upstream.open(dataSpec);
    } finally {
      // This runs whether open succeeds or throws. It replaces the requested URI with the
      // upstream's resolved one; a null from upstream keeps the requested URI.
      Uri newUri = getUri();
      if (newUri != null) {
        uri = newUri;
      }
      responseHeaders = getResponseHeaders();
    }
  }

  @Override
  public int read(
      byte[] buffer, int offset, int readLength)
      throws IOException {
    int bytesThisRead = upstream.read(buffer, offset, readLength);
    // -1 marks end of input and must not be added, or the count would drop by one.
    if (bytesThisRead != -1) {
      bytesRead += bytesThisRead;
    }
    return bytesThisRead;
  }

  @Override
  public void close() throws DataSourceException, ConnectionException, CacheException, ParseException2, TimeoutException2, ClosedException {
    upstream.close();
  }

  /**
   * @see DataSource#addTransferListener(TransferListener)
   */
  @Override
  public void addTransferListener(TransferListener transferListener) {
    Preconditions.checkNotNull(transferListener);
    upstream.addTransferListener(transferListener);
  }

  /** Returns the number of bytes that have been read since the last call to {@link #resetBytesRead}. */
  public long getBytesRead() {
    return bytesRead;
  }

  /** @see DataSource#getUri() */
  @Override
  public Uri getUri() {
    return upstream.getUri();
  }

  /** @see DataSource#getResponseHeaders() */
  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return upstream.getResponseHeaders();
  }

  /** Resets the number of bytes read as reported by {@link #getBytesRead}. */
  public void resetBytesRead() {
    bytesRead = 0;
  }

  /** Returns the last URI opened for reading. */
  public Uri getLastUri() {
    return uri;
  }

  /** Returns the last response headers. */
  public Map<String, List<String>> getLastResponseHeaders() {
    return responseHeaders;
  }
}
