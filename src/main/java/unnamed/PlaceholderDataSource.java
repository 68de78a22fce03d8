/*
 * A DataSource that never yields data. open always throws IOException, read throws
 * UnsupportedOperationException, getUri returns null, and close and addTransferListener do
 * nothing.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;

public final class PlaceholderDataSource implements DataSource {
    public static final PlaceholderDataSource INSTANCE = new PlaceholderDataSource();
    /**
     * The factory builds a new instance on each call instead of returning INSTANCE; since the
     * class has no state, the two behave alike.
     */
    public static final DataSource.Factory FACTORY = () -> new PlaceholderDataSource();

    @Override
    public void close() {
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        throw new IOException("PlaceholderDataSource cannot be opened");
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        throw new UnsupportedOperationException();
    }
}
