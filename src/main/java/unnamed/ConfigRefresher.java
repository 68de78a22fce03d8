/*
 * start() queues refresh() on the executor. refresh() loads the meta from memory or else the store
 * and returns early while it is fresh; otherwise it calls the fetcher and branches on the result.
 * A Fetched body goes through parseJson, then persistence, then distribute; NotModified restamps
 * the meta; NoResult does nothing. The cachedConfig field is read by refresh and written by
 * handleResponse, handleNotModified, refresh and clearCache. resolveConfig reads only the store
 * and pairs the cached JSON with the resolved config and with the local config.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Result;
import java.io.IOException;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Refreshes the remote config: skips the fetch while the cached meta is still
 * fresh, otherwise fetches, parses, persists and forwards the snapshot to the
 * sink. Parse, persist and dispatch failures are logged rather than thrown.
 */
public final class ConfigRefresher implements ConfigController {

    public static final Companion Companion = new Companion(null);

    /**
     * Store of the config meta and payload.
     */
    public final RemoteConfigSource store;

    /**
     * Called with the current meta, which is null when nothing is stored; the FetchResult it
     * returns picks the branch in refresh.
     */
    public final ConfigFetcher fetcher;

    /**
     * Outbound sink for resolved config.
     */
    public final ConfigSink sink;

    /**
     * Wall-clock source used to stamp meta and gate freshness.
     */
    public final Clock2 clock;

    /**
     * Dispatcher that runs refresh ticks.
     */
    public final RunnableDispatcher executor;

    public final RunnableDispatcher fallbackExecutor;

    public final LogSink2 logger;

    /**
     * Error sink; also opens the trace section around a refresh.
     */
    public final Diagnostics3 errorSink;

    /**
     * In-memory mirror of store.readMeta(); null until first read from the store.
     */
    public ConfigMeta cachedConfig;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void clearCache() {
        // The in-memory meta is dropped as well, so the next refresh re-reads the store instead of
        // reusing the old value.
        this.store.clear();
        this.cachedConfig = null;
    }

    @Override
    public ConfigPair resolveConfig() {
        RuntimeConfig localConfig;
        JSONObject payload;
        // The payload is null when nothing is cached, and both snapshots are still built with it.
        payload = this.store.cachedJson();
        if (payload != null) {
            Log2.info(this.logger, "LCQ-Core", "config", "config resolved from cache");
        }
        RuntimeConfig configFile = this.store.localConfig();
        if (configFile == null) {
            // A missing local config becomes an empty map, so the second snapshot never carries a
            // null config.
            localConfig = new MapRuntimeConfig(Maps2.empty());
        } else {
            localConfig = configFile;
        }
        // Both snapshots share the same payload object. The first uses the store's resolved config
        // and the second uses the local one.
        return new ConfigPair(new ConfigSnapshot(payload, this.store.resolvedConfig()), new ConfigSnapshot(payload, localConfig));
    }

    public static final void runRefresh(ConfigRefresher refresher) {
        refresher.refresh();
    }

    @Override
    public void start() {
        ConfigRefresher self = this;
        // The refresh runs on the executor rather than the caller's thread, so start returns at
        // once.
        this.executor.execute(() -> runRefresh(self));
    }

    public ConfigRefresher(RemoteConfigSource store, ConfigFetcher fetcher, ConfigSink sink, Clock2 clock, RunnableDispatcher executor, RunnableDispatcher fallbackExecutor, LogSink2 logger, Diagnostics3 errorSink) {
        this.store = store;
        this.fetcher = fetcher;
        this.sink = sink;
        this.clock = clock;
        this.executor = executor;
        this.fallbackExecutor = fallbackExecutor;
        this.logger = logger;
        this.errorSink = errorSink;
    }

    public final void refresh() {
        TraceSection sh;
        // The section is closed in finally, so it ends on the early fresh return and on a thrown
        // exception alike.
        sh = this.errorSink.startSection("phx-config-refresh");

        try {
            ConfigMeta config;
            config = this.cachedConfig;
            // The store is read only while the field is null. If readMeta itself returns null, the
            // field stays null and the store is asked again on the next refresh.
            if (config == null) {
                config = this.store.readMeta();
                this.cachedConfig = config;
            }
            // With no meta, the freshness gate is skipped and a fetch always follows. For example,
            // fetchedAt 1000 with ttl 300 stays fresh up to now 1300 and fetches at 1301.
            if (config != null && this.isFresh(config)) {
                return;
            }
            FetchResult require;
            require = this.fetcher.fetch(config);
            if (require instanceof FetchResult.Fetched) {
                this.handleResponse((FetchResult.Fetched) require);
            } else if (Intrinsics.areEqual(require, FetchResult.NotModified.INSTANCE)) {
                this.handleNotModified(config);
            } else {
                // For NoResult, and for any other result type, nothing is stored or sent.
                Intrinsics.areEqual(require, FetchResult.NoResult.INSTANCE);
            }
        } finally {
            sh.end();
        }
    }

    public final void handleResponse(FetchResult.Fetched response) {
        ConfigMeta meta;
        JSONObject attempt;
        // An unparseable body leaves the stored payload, the meta and cachedConfig untouched.
        if ((attempt = this.parseJson(response.body())) == null) {
            Log2.warn(this.logger, "LCQ-Core", "config", "BE 200 body unparseable — keeping prior config");
            return;
        }
        // ttl comes from the body's own ttl key and defaults to 0. A body without that key stays
        // fresh only while clock.now() still equals the stamp.
        meta = new ConfigMeta(attempt.optLong("ttl", 0L), this.clock.now(), response.etag());

        try {
            // If writePayload throws, no meta is written and cachedConfig keeps its old value. If
            // writeMeta throws, the new payload is already stored while the old meta remains.
            // Either way distribute is skipped.
            this.store.writePayload(response.body());
            this.store.writeMeta(meta);
            this.cachedConfig = meta;
        } catch (IOException failure) {
            Log2.warn(this.logger, "LCQ-Core", "config", "config persist failed — skipping distribute this cycle");
            ErrorReporter2.report(this.errorSink, failure, "config", "persist", 0);
            return;
        }

        // The snapshot pairs the freshly parsed object with the store's resolvedConfig, which is
        // read after the writes above.
        this.distribute(new ConfigSnapshot(attempt, this.store.resolvedConfig()));
    }

    public final void distribute(ConfigSnapshot event) {
        Object kickOff;
        Log2.debug(this.logger, "LCQ-Core", "config", "distributing config (hasRemoteConfig=" + event.hasRemoteConfig() + ")");

        // Any Throwable from the sink, Errors included, is turned into a Result failure, then
        // logged and reported, so it never reaches refresh.
        try {
            Result.Companion attempt;
            attempt = Result.Companion;
            this.sink.accept(event);
            kickOff = Unit.INSTANCE;
        } catch (Throwable failure) {
            Result.Companion attempt2;
            attempt2 = Result.Companion;
            kickOff = ResultKt.createFailure(failure);
        }

        Throwable error;
        if ((error = (kickOff instanceof Result.Failure ? ((Result.Failure) kickOff).exception : null)) != null) {
            Log2.error(this.logger, "LCQ-Core", "config", "config dispatch failed", error);
            ErrorReporter2.report(this.errorSink, error, "config", "sink", 0);
        }
        return;
    }

    public final void handleNotModified(ConfigMeta meta) {
        // Without an etag the meta is left as it is and still stale, so the next refresh fetches
        // again.
        if ((meta != null ? meta.etag() : null) == null) {
            Log2.warn(this.logger, "LCQ-Core", "config", "304 with no cached etag — re-fetch next trigger");
            return;
        }
        // Builds a copy of meta with the current time in the fetchedAt position, which restarts
        // the freshness window without a new download.
        ConfigMeta updated = ConfigMeta.copyDefault(meta, 0L, this.clock.now(), null, 5, null);
        Object outcome;
        try {
            Result.Companion attempt;
            attempt = Result.Companion;
            this.store.writeMeta(updated);
            outcome = Unit.INSTANCE;
        } catch (Throwable failure) {
            Result.Companion attempt2;
            attempt2 = Result.Companion;
            outcome = ResultKt.createFailure(failure);
        }

        if ((outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null) != null) {
            Log2.warn(this.logger, "LCQ-Core", "config", "meta persist failed");
        }
        // The field is updated even when writeMeta failed. In that case this instance judges
        // freshness by the new stamp while the store may still hold the old one.
        this.cachedConfig = updated;
    }

    public final boolean isFresh(ConfigMeta meta) {
        // Freshness holds while elapsed time is at most ttl. For example, ttl 0 with a stamp equal
        // to now is fresh, but one tick later it is not.
        return this.clock.now() - meta.fetchedAt() <= meta.ttl();
    }

    public final JSONObject parseJson(byte[] body) {
        Object throwable;

        try {
            Result.Companion reference;
            reference = Result.Companion;
            // Decodes the bytes with TextCharsets.DEFAULT. Any failure, including invalid JSON or
            // a top level that is not an object, makes the method return null instead of throwing.
            throwable = new String(body, TextCharsets.DEFAULT);
            throwable = new JSONObject((String) throwable);
        } catch (Throwable result) {
            Result.Companion reference2;
            reference2 = Result.Companion;
            throwable = ResultKt.createFailure(result);
        }
        return (JSONObject) ((throwable instanceof Result.Failure) ? null : throwable);
    }
}
