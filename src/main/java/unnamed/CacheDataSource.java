/*
 * Serves reads of a keyed resource from a cache, choosing per range between a file reader for
 * cached spans, a tee that reads upstream while writing a cache sink, and plain upstream. open
 * resolves the key, redirect and remaining length, then openNextSource asks the Cache for a span
 * at readPosition and opens the matching source. read advances readPosition and bytesRemaining,
 * and moves to the next source when one ends at its spec's length. While plain upstream is being
 * read, it re-checks the cache every 102400 bytes. A hole span being filled stays held until
 * closeCurrentSource releases it.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.Map;

public final class CacheDataSource implements DataSource {
    public final DataSource cacheReadSource;
    /**
     * Set by handleException; with flag bit 2 it makes getCacheMode return 0, so later opens
     * bypass the cache.
     */
    public boolean cacheReadError;
    public final Cache cache;
    public final boolean ignoreCacheForReads;
    public final boolean ignoreCacheForUnknownLength;
    public final boolean ignoreCacheOnError;
    /**
     * True when open got a cache mode other than -1; openNextSource then takes no span and reads
     * only upstream.
     */
    public boolean currentIsCacheRead;
    public DataSpec dataSpec;
    public DataSource currentDataSource;
    public DataSpec currentDataSpec;
    /**
     * Hole span held while the tee fills it; closeCurrentSource releases it.
     */
    public CacheSpan currentSpan;
    /**
     * The readPosition at which read reopens to look for a cache span again; Long.MAX_VALUE unless
     * plain upstream is current and the cache is in use.
     */
    public long nextBoundary;
    public Uri uri;
    public final NameProvider cacheKeyFactory;
    public long readPosition;
    /**
     * -1 means unknown; read returns -1 once this reaches 0.
     */
    public long bytesRemaining;
    public final DataSource upstreamSource;
    /**
     * Compared with currentDataSpec.length in read to tell an early end from a complete one.
     */
    public long bytesReadFromCurrent;
    public final DataSource cacheWriteSource;
    public long bytesReadFromCache;

    public static final class Builder implements DataSource.Factory {
        public Cache cache;
        public DataSink.Factory cacheWriteFactory;
        public boolean skipCacheWrite;
        public DataSource.Factory upstreamSourceFactory;
        /**
         * Builds the source passed to the constructor as cacheRead, which opens the file URIs of
         * cached spans.
         */
        public DataSource.Factory upstreamFactory = new FileDataSource.Factory();
        public NameProvider cacheKeyFactory = NameProvider.DEFAULT;
        public int flags;
        public int mode;

        @Override
        public CacheDataSource build() {
            DataSource.Factory factory = this.upstreamSourceFactory;
            // Without upstreamSourceFactory the upstream is null, which the constructor replaces
            // with PlaceholderDataSource and which leaves no cache writing.
            return createDataSource(factory != null ? factory.build() : null, this.flags, this.mode);
        }

        public final CacheDataSource createDataSource(DataSource dataSource, int flags, int upstreamMode) {
            DataSink dataSink;
            Cache checkedCache = (Cache) Preconditions.checkNotNull(this.cache);
            // Without an upstream nothing can be written, so no sink is made; otherwise a
            // CacheDataSink on the same cache is the default.
            if (skipCacheWrite || dataSource == null) {
                dataSink = null;
            } else {
                DataSink.Factory factory = cacheWriteFactory;
                dataSink = factory != null ? factory.createDataSink() : new CacheDataSink.Factory().setCache(checkedCache).createDataSink();
            }
            return new CacheDataSource(checkedCache, dataSource, upstreamFactory.build(), dataSink, cacheKeyFactory, flags, null, upstreamMode, null);
        }

        public Builder setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Builder setUpstreamFactory(DataSource.Factory factory) {
            this.upstreamSourceFactory = factory;
            return this;
        }
    }

    public interface EventListener {
    }

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheRead, DataSink dataSink, NameProvider nameProvider, int flags, PriorityTaskManager priorityTaskManager, int upstreamMode, EventListener eventListener) {
        this.cache = cache;
        this.cacheReadSource = cacheRead;
        this.cacheKeyFactory = nameProvider == null ? NameProvider.DEFAULT : nameProvider;
        // Bit 1 makes openNextSource block in startReadWrite, bit 2 turns cache failures into
        // bypassing the cache on later opens, and bit 4 bypasses the cache when the requested
        // length is unknown; flags 6 sets only the last two.
        this.ignoreCacheForReads = (flags & 1) != 0;
        this.ignoreCacheOnError = (flags & 2) != 0;
        this.ignoreCacheForUnknownLength = (flags & 4) != 0;
        if (upstream != null) {
            this.upstreamSource = upstream;
            // Bytes read through the tee are also written to dataSink, which is how hole spans get
            // filled.
            this.cacheWriteSource = dataSink != null ? new TeeDataSource(upstream, dataSink) : null;
        } else {
            this.upstreamSource = PlaceholderDataSource.INSTANCE;
            this.cacheWriteSource = null;
        }
    }

    public final void closeCurrentSource() throws IOException {
        if (this.currentDataSource != null) {
            try {
                this.currentDataSource.close();
            } finally {
                this.currentDataSpec = null;
                this.currentDataSource = null;
                CacheSpan span = this.currentSpan;
                if (span != null) {
                    this.cache.releaseHoleSpan(span);
                    this.currentSpan = null;
                }
            }
        }
    }

    /**
     * Prefers the redirect stored in the key's metadata over the given uri.
     */
    public static Uri getRedirectedUri(Cache cache, String key, Uri uri) {
        Uri redirectUri = ContentMetadata.getRedirectUri(cache.getContentMetadata(key));
        return redirectUri != null ? redirectUri : uri;
    }

    /**
     * Used when a tee or upstream read ends early: zeroing bytesRemaining ends the read, and when
     * the tee was current the content length becomes readPosition, so an end at byte 7000 records
     * 7000.
     */
    public final void handleCacheReadError(String key) throws Cache.CacheFailure {
        this.bytesRemaining = 0L;
        if (isCurrentSourceCacheWrite()) {
            ContentMetadataMutations mutations = new ContentMetadataMutations();
            ContentMetadataMutations.setContentLength(mutations, this.readPosition);
            this.cache.applyContentMetadataMutations(key, mutations);
        }
    }

    public final void handleException(Throwable th) {
        // Any error while the file reader is current, or any Cache.CacheFailure, marks the cache
        // as failing.
        if (isCurrentSourceCache() || (th instanceof Cache.CacheFailure)) {
            this.cacheReadError = true;
        }
    }

    public final boolean isCurrentSourceCache() {
        return this.currentDataSource == this.cacheReadSource;
    }

    public final boolean isCurrentSourceCacheWrite() {
        return this.currentDataSource == this.cacheWriteSource;
    }

    /**
     * Also true for the tee and when no source is open.
     */
    public final boolean isCurrentSourceNetwork() {
        return !isCurrentSourceCache();
    }

    public final boolean isCurrentSourceUpstream() {
        return this.currentDataSource == this.upstreamSource;
    }

    public final void onCloseHook() {
    }

    public final void onSkipHint(int reason) {
    }

    public final void openNextSource(DataSpec dataSpec, boolean reopen) throws IOException {
        CacheSpan span;
        DataSource dataSource;
        // the spec as requested; dataSpec is replaced by the per-source spec below
        DataSpec requestSpec = dataSpec;
        String key = (String) InflateUtil.castNonNull(dataSpec.key);
        if (this.currentIsCacheRead) {
            span = null;
        } else if (this.ignoreCacheForReads) {
            try {
                // Blocking variant chosen by flag bit 1; an interrupt is restored on the thread
                // and rethrown as InterruptedIOException.
                span = this.cache.startReadWrite(key, this.readPosition, this.bytesRemaining);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
        } else {
            span = this.cache.startReadWriteNonBlocking(key, this.readPosition, this.bytesRemaining);
        }
        // No span from the cache means reading straight from upstream.
        if (span == null) {
            DataSource dataSource2 = this.upstreamSource;
            dataSpec = dataSpec.buildUpon().setPosition(this.readPosition).setLength(this.bytesRemaining).build();
            dataSource = dataSource2;
        } else if (span.isCached) {
            Uri fromFile = Uri.fromFile((File) InflateUtil.castNonNull(span.file));
            // Offsets are relative to the span file: span.position 1000, span.length 500 and
            // readPosition 1200 read from 200 bytes in for 300 bytes, or less if bytesRemaining is
            // known and smaller.
            long positionInFile = this.readPosition - span.position;
            long length = span.length - positionInFile;
            long remaining = this.bytesRemaining;
            if (remaining != -1) {
                length = Math.min(length, remaining);
            }
            DataSource dataSource3 = this.cacheReadSource;
            dataSpec = dataSpec.buildUpon().setUri(fromFile).setUriPositionOffset(span.position).setPosition(positionInFile).setLength(length).build();
            dataSource = dataSource3;
        } else {
            long length = this.bytesRemaining;
            // Open-ended holes keep bytesRemaining, possibly -1; bounded ones stop at the span's
            // length.
            if (!span.isOpenEnded()) {
                length = span.length;
                long remaining = this.bytesRemaining;
                if (remaining != -1) {
                    length = Math.min(length, remaining);
                }
            }
            DataSpec holeSpec = dataSpec.buildUpon().setPosition(this.readPosition).setLength(length).build();
            dataSource = this.cacheWriteSource;
            // With no tee the hole cannot be filled, so the span is released and upstream is read
            // directly.
            if (dataSource == null) {
                dataSource = this.upstreamSource;
                this.cache.releaseHoleSpan(span);
                span = null;
                dataSpec = holeSpec;
            } else {
                dataSpec = holeSpec;
            }
        }
        // From readPosition 0 on plain upstream, the cache is checked again after 102400 bytes.
        this.nextBoundary = (this.currentIsCacheRead || dataSource != this.upstreamSource) ? Long.MAX_VALUE : this.readPosition + 102400;
        if (reopen) {
            // Reopening only happens during upstream reads; if upstream is chosen again, reading
            // continues on the open source with the boundary already moved ahead.
            Preconditions.checkState(isCurrentSourceUpstream());
            if (dataSource == this.upstreamSource) {
                return;
            }
            try {
                closeCurrentSource();
            } catch (Throwable th) {
                // A hole span just taken is released before rethrowing, since it was not yet
                // stored in currentSpan.
                if (((CacheSpan) InflateUtil.castNonNull(span)).isHoleSpan()) {
                    this.cache.releaseHoleSpan(span);
                }
                throw th;
            }
        }
        if (span != null && span.isHoleSpan()) {
            this.currentSpan = span;
        }
        this.currentDataSource = dataSource;
        this.currentDataSpec = dataSpec;
        this.bytesReadFromCurrent = 0L;
        long open = dataSource.open(dataSpec);
        ContentMetadataMutations mutations = new ContentMetadataMutations();
        // When the spec's length was unknown and the source reports one, it becomes bytesRemaining
        // and the total length: readPosition 5000 plus 2000 gives 7000.
        if (dataSpec.length == -1 && open != -1) {
            this.bytesRemaining = open;
            ContentMetadataMutations.setContentLength(mutations, this.readPosition + open);
        }
        if (isCurrentSourceNetwork()) {
            Uri uri = dataSource.getUri();
            this.uri = uri;
            // Null is stored when the final uri equals the requested one.
            ContentMetadataMutations.setRedirectedUri(mutations, requestSpec.uri.equals(uri) ? null : this.uri);
        }
        if (isCurrentSourceCacheWrite()) {
            this.cache.applyContentMetadataMutations(key, mutations);
        }
    }

    public final int getCacheMode(DataSpec dataSpec) {
        // -1 keeps the cache in use; 0 after a cache failure and 1 for an unknown length both make
        // open bypass it.
        if (this.ignoreCacheOnError && this.cacheReadError) {
            return 0;
        }
        return (this.ignoreCacheForUnknownLength && dataSpec.length == -1) ? 1 : -1;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        Preconditions.checkNotNull(transferListener);
        this.cacheReadSource.addTransferListener(transferListener);
        this.upstreamSource.addTransferListener(transferListener);
    }

    @Override
    public void close() throws IOException {
        // Reset first, so it happens even if closing the source throws.
        this.dataSpec = null;
        this.uri = null;
        this.readPosition = 0L;
        onCloseHook();
        try {
            closeCurrentSource();
        } catch (Throwable th) {
            handleException(th);
            throw th;
        }
    }

    @Override
    public Map getResponseHeaders() {
        return isCurrentSourceNetwork() ? this.upstreamSource.getResponseHeaders() : Collections.emptyMap();
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        long length;
        try {
            String key = this.cacheKeyFactory.getName(dataSpec);
            DataSpec keyedSpec = dataSpec.buildUpon().setKey(key).build();
            this.dataSpec = keyedSpec;
            this.uri = getRedirectedUri(this.cache, key, keyedSpec.uri);
            this.readPosition = dataSpec.position;
            int cacheMode = getCacheMode(dataSpec);
            boolean cacheRead = cacheMode != -1;
            this.currentIsCacheRead = cacheRead;
            if (cacheRead) {
                onSkipHint(cacheMode);
            }
            if (this.currentIsCacheRead) {
                length = -1;
                this.bytesRemaining = -1L;
            } else {
                // Content length 10000 read from position 4000 leaves 6000, and a requested length
                // of 1000 then narrows it to 1000; position 12000 gives -2000 and throws
                // DataSourceException code 2008.
                length = ContentMetadata.getContentLength(this.cache.getContentMetadata(key));
                this.bytesRemaining = length;
                if (length != -1) {
                    length -= dataSpec.position;
                    this.bytesRemaining = length;
                    if (length < 0) {
                        throw new DataSourceException(2008);
                    }
                }
            }
            long requestedLength = dataSpec.length;
            if (requestedLength != -1) {
                this.bytesRemaining = length == -1 ? requestedLength : Math.min(length, requestedLength);
            }
            long remaining = this.bytesRemaining;
            // With 0 left no source is opened, so the first read returns -1.
            if (remaining > 0 || remaining == -1) {
                openNextSource(keyedSpec, false);
            }
            long specLength = dataSpec.length;
            return specLength != -1 ? specLength : this.bytesRemaining;
        } catch (Throwable th) {
            handleException(th);
            throw th;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (this.bytesRemaining == 0) {
            return -1;
        }
        DataSpec dataSpec = (DataSpec) Preconditions.checkNotNull(this.dataSpec);
        DataSpec currentSpec = (DataSpec) Preconditions.checkNotNull(this.currentDataSpec);
        try {
            // Past the boundary an upstream read looks for a cache span that may now exist.
            if (this.readPosition >= this.nextBoundary) {
                openNextSource(dataSpec, true);
            }
            int read = ((DataSource) Preconditions.checkNotNull(this.currentDataSource)).read(buffer, offset, readLength);
            if (read != -1) {
                if (isCurrentSourceCache()) {
                    this.bytesReadFromCache += read;
                }
                long bytesRead = read;
                this.readPosition += bytesRead;
                this.bytesReadFromCurrent += bytesRead;
                long remaining = this.bytesRemaining;
                if (remaining != -1) {
                    this.bytesRemaining = remaining - bytesRead;
                }
            } else if (isCurrentSourceNetwork() && (currentSpec.length == -1 || this.bytesReadFromCurrent < currentSpec.length)) {
                handleCacheReadError((String) InflateUtil.castNonNull(dataSpec.key));
            } else {
                long remaining = this.bytesRemaining;
                // A source that ended exactly at its spec's length, such as the end of a cached
                // span, is replaced by the next one and the read is retried.
                if (remaining > 0 || remaining == -1) {
                    closeCurrentSource();
                    openNextSource(dataSpec, false);
                    return read(buffer, offset, readLength);
                }
            }
            return read;
        } catch (Throwable th) {
            handleException(th);
            throw th;
        }
    }
}
