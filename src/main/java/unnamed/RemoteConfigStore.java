/*
 * Keeps remote configuration under one directory as three files. Raw config bytes and a small
 * metadata object go through PurgeFileStore wrappers, while runtime values are read directly from
 * a JSON file. The constructor creates the directory; if that fails, every file reference stays
 * null, reads return null and writes do nothing. Each operation catches its own failures and
 * passes them to logFailure. Config or metadata that cannot be parsed is also deleted, so the next
 * read starts empty. purgeRuntime closes any open runtime handle before it deletes the runtime
 * file.
 */
package unnamed;

import java.io.File;
import kotlin.Result;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * {@link RemoteConfigSource} backed by files in a config directory: the remote
 * config, its metadata and the runtime values. Read failures are logged and the
 * affected data is treated as absent.
 */
public final class RemoteConfigStore implements RemoteConfigSource {

    /**
     * Null when the directory could not be created; the three file fields below are null in
     * exactly the same case.
     */
    public final File configDir;
    public final PurgeFileStore configFile;
    public final PurgeFileStore metaFile;
    public final File runtimeFile;
    /**
     * Returned by getStore regardless of what is on disk; created once per instance.
     */
    public final ConfigStore2 fallbackStore = new DefaultConfigStore();
    /**
     * Turns an output stream writer into the JSON writer that writeMeta uses; the cast there
     * requires the result to be a JsonStreamWriter.
     */
    public final Function1 serializer;
    public final LogSink2 logger;
    public final Diagnostics3 tracer;
    public RandomAccessFile runtimeHandle;

    public static final Companion Companion = new Companion(null);

    public RemoteConfigStore(File directory, Function1 serializer, LogSink2 logger, Diagnostics3 tracer) {
        this.serializer = serializer;
        this.logger = logger;
        this.tracer = tracer;
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // mkdirs returning false is not treated as an error, since the directory may already
            // exist; only the isDirectory check decides.
            directory.mkdirs();
            if (!directory.isDirectory()) {
                throw new IllegalArgumentException("config dir unavailable");
            }
            result = directory;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = ResultKt.createFailure(th);
        }
        Object resultT = result;
        Throwable thD = resultT instanceof Result.Failure ? ((Result.Failure) resultT).exception : null;
        if (thD != null) {
            // Construction does not throw for an unusable directory. The failure is reported with
            // kind 1 instead of the default 0.
            logFailure("init", thD, 1);
            resultT = null;
        }
        File fileOrNull = (File) resultT;
        this.configDir = fileOrNull;
        this.configFile = fileOrNull != null ? new PurgeFileStore(new File(fileOrNull, "config.json")) : null;
        this.metaFile = fileOrNull != null ? new PurgeFileStore(new File(fileOrNull, "config.meta.json")) : null;
        this.runtimeFile = fileOrNull != null ? new File(fileOrNull, "runtime.json") : null;
    }

    /**
     * Bit 4 of the mask means no kind was given, so the kind becomes 0. Every call in this class
     * passes mask 4 and therefore reports kind 0.
     */
    public static /* synthetic */ void reportFailure$default(RemoteConfigStore remoteConfigStore, String str, Throwable th, int i, int i2, Object obj) {
        if ((i2 & 4) != 0) {
            i = 0;
        }
        remoteConfigStore.logFailure(str, th, i);
    }

    /**
     * Sends one failure to two places: an error log line reading the operation name plus "
     * failed", and the tracer's error report tagged with the operation and kind.
     */
    public final void logFailure(String operation, Throwable throwable, int kind) {
        Log2.error(this.logger, "LCQ-Core", "config", operation + " failed", throwable);
        ErrorReporter2.report(this.tracer, throwable, "config", operation, kind);
    }

    @Override
    public ConfigStore2 getStore() {
        return this.fallbackStore;
    }

    @Override
    public void writeConfig(byte[] rawBytes) throws IOException {
        // A null store means the directory was unavailable, and the bytes are dropped. Exceptions
        // from the store are not caught here and reach the caller.
        PurgeFileStore purgeFileStore = this.configFile;
        if (purgeFileStore != null) {
            purgeFileStore.writeBytes(rawBytes);
        }
    }

    @Override
    public void writeMeta(ConfigMeta meta) throws IOException {
        PurgeFileStore purgeFileStore = this.metaFile;
        if (purgeFileStore != null) {
            // Streams the metadata as one JSON object through the serializer's writer.
            purgeFileStore.write(stream -> {
                JsonStreamWriter writer = (JsonStreamWriter) serializer.invoke(
                        new OutputStreamWriter((OutputStream) stream, Charsets.b));
                writer.beginObject();
                writer.name("ttlMicros").value(meta.getTtlMicros());
                writer.name("lastFetchedAtMicros").value(meta.getLastFetchedAtMicros());
                writer.name("etag").value(meta.getEtag());
                writer.endObject();
                // Flushing pushes the buffered characters through the OutputStreamWriter into the
                // stream before the lambda returns.
                writer.flush();
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public JSONObject loadRemoteConfig() {
        // The finally block ends this trace section on every path, including the early null return
        // and the corrupt-file case.
        TraceSection traceSectionB = this.tracer.startSection("phx-config-load-remote");
        try {
            Object config = null;
            Object resultT;
            try {
                Result.Companion companion = Result.Companion;
                PurgeFileStore purgeFileStore = this.configFile;
                resultT = purgeFileStore != null ? purgeFileStore.readBytes() : null;
            } catch (Throwable th) {
                Result.Companion companion = Result.Companion;
                resultT = ResultKt.createFailure(th);
            }
            Throwable thD = resultT instanceof Result.Failure ? ((Result.Failure) resultT).exception : null;
            // A read error is reported but the file is kept; only content that fails to parse is
            // deleted below.
            if (thD != null) {
                reportFailure$default(this, "load-remote", thD, 0, 4, null);
                resultT = null;
            }
            byte[] bArr = (byte[]) resultT;
            // Null covers both a missing directory and a store that returned no bytes.
            if (bArr == null) {
                return null;
            }
            Object resultT2;
            try {
                resultT2 = new JSONObject(new String(bArr, Charsets.b));
            } catch (Throwable th) {
                Result.Companion companion = Result.Companion;
                resultT2 = ResultKt.createFailure(th);
            }
            Throwable th = resultT2 instanceof Result.Failure ? ((Result.Failure) resultT2).exception : null;
            if (th == null) {
                config = resultT2;
            } else {
                Log2.warn(this.logger, "LCQ-Core", "config", "config cache corrupt \u2014 discarding");
                reportFailure$default(this, "load-remote", th, 0, 4, null);
                // Deletion is best effort: a failure here is caught and dropped, and null is still
                // returned.
                try {
                    PurgeFileStore purgeFileStore2 = this.configFile;
                    if (purgeFileStore2 != null) {
                        purgeFileStore2.delete();
                    }
                } catch (Throwable th2) {
                    Result.Companion companion3 = Result.Companion;
                    ResultKt.createFailure(th2);
                }
            }
            return (JSONObject) config;
        } finally {
            traceSectionB.end();
        }
    }

    /**
     * Missing ttlMicros or lastFetchedAtMicros read as 0, and an absent or null etag reads as
     * null. A file that fails to parse is reported and deleted. A failed read is reported and
     * returns null.
     */
    @Override
    public ConfigMeta readMeta() {
        ConfigMeta meta = null;
        Object parsed = null;
        Object resultT;
        try {
            Result.Companion companion = Result.Companion;
            PurgeFileStore purgeFileStore = this.metaFile;
            resultT = purgeFileStore != null ? purgeFileStore.readBytes() : null;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            resultT = ResultKt.createFailure(th);
        }
        Throwable thD2 = resultT instanceof Result.Failure ? ((Result.Failure) resultT).exception : null;
        if (thD2 == null) {
            byte[] bArr = (byte[]) resultT;
            if (bArr == null) {
                return null;
            }
            Object objL;
            try {
                JSONObject json = new JSONObject(new String(bArr, Charsets.b));
                objL = new ConfigMeta(json.optLong("ttlMicros", 0L), json.optLong("lastFetchedAtMicros", 0L), json.isNull("etag") ? null : json.optString("etag"));
            } catch (Throwable th2) {
                Result.Companion companion4 = Result.Companion;
                objL = ResultKt.createFailure(th2);
            }
            Throwable thD = objL instanceof Result.Failure ? ((Result.Failure) objL).exception : null;
            if (thD == null) {
                parsed = objL;
            } else {
                Log2.warn(this.logger, "LCQ-Core", "config", "config meta corrupt \u2014 treating as absent");
                reportFailure$default(this, "read-meta", thD, 0, 4, null);
                // As in loadRemoteConfig, a failed delete is swallowed and the method still
                // returns null.
                try {
                    PurgeFileStore purgeFileStore2 = this.metaFile;
                    if (purgeFileStore2 != null) {
                        purgeFileStore2.delete();
                    }
                } catch (Throwable th3) {
                    Result.Companion companion6 = Result.Companion;
                    ResultKt.createFailure(th3);
                }
            }
            meta = (ConfigMeta) parsed;
        } else {
            reportFailure$default(this, "read-meta", thD2, 0, 4, null);
        }
        return meta;
    }

    @Override
    public RuntimeConfig readRuntime() {
        // A missing directory or a missing file gives null without logging. Only a file that
        // exists but cannot be read or parsed leads to a warning.
        File file2 = this.runtimeFile;
        if (file2 == null) {
            return null;
        }
        if (!file2.exists()) {
            file2 = null;
        }
        if (file2 == null) {
            return null;
        }
        Object objB;
        try {
            Result.Companion companion = Result.Companion;
            objB = parseRuntime(FileUtils2.readBytes(file2));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            objB = ResultKt.createFailure(th);
        }
        // Unlike the other reads, a corrupt runtime file only produces a warning: it is not
        // reported to the tracer and not deleted.
        if ((objB instanceof Result.Failure ? ((Result.Failure) objB).exception : null) != null) {
            Log2.warn(this.logger, "LCQ-Core", "config", "runtime.json corrupt \u2014 returning null");
            objB = null;
        }
        Map map = (Map) objB;
        if (map == null) {
            return null;
        }
        return new MapRuntimeConfig(map);
    }

    /**
     * Clears the field before closing, so a repeat call returns at once even if closing fails.
     * force(false) writes file content, not metadata, to storage, and close still runs in the
     * finally block if force throws. Either failure is reported as close-runtime.
     */
    public void closeRuntime() {
        RandomAccessFile raf = this.runtimeHandle;
        if (raf == null) {
            return;
        }
        this.runtimeHandle = null;
        Object objB;
        try {
            Result.Companion companion = Result.Companion;
            try {
                raf.getChannel().force(false);
            } finally {
                raf.close();
            }
            objB = Unit.INSTANCE;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            objB = ResultKt.createFailure(th);
        }
        Throwable thD = objB instanceof Result.Failure ? ((Result.Failure) objB).exception : null;
        if (thD != null) {
            reportFailure$default(this, "close-runtime", thD, 0, 4, null);
        }
    }

    @Override
    public void purgeRuntime() {
        File file = this.runtimeFile;
        if (file == null) {
            return;
        }
        // Any open handle is closed first, so the file is not deleted while still held open.
        closeRuntime();
        Object objB;
        try {
            Result.Companion companion = Result.Companion;
            // A missing file is not an error. delete returning false only produces a warning,
            // while a thrown exception is reported as purge-runtime.
            if (file.exists() && !file.delete()) {
                Log2.warn(this.logger, "LCQ-Core", "config", "runtime.json delete returned false");
            }
            objB = Unit.INSTANCE;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            objB = ResultKt.createFailure(th);
        }
        Throwable thD = objB instanceof Result.Failure ? ((Result.Failure) objB).exception : null;
        if (thD != null) {
            reportFailure$default(this, "purge-runtime", thD, 0, 4, null);
        }
    }

    /**
     * Each entry is an object whose {@code "t"} names the type (s, i, f or b) of its
     * value {@code "v"}; entries of any other shape are skipped.
     */
    public final Map parseRuntime(byte[] bytes) throws JSONException {
        JSONObject json = new JSONObject(new String(bytes, Charsets.b));
        Map map = new HashMap<>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // optJSONObject skips keys whose value is not an object, and optString returns an
            // empty string for a missing "t", which lands in the default case. So
            // {"a":{"t":"i","v":3},"b":5,"c":{"v":1}} yields {a=3}.
            JSONObject entry = json.optJSONObject(key);
            if (entry == null) {
                continue;
            }
            String type = entry.optString("t");
            if (type != null) {
                Object value;
                switch (type) {
                    // These getters throw a JSONException when "v" is missing or cannot be
                    // converted. That aborts the whole parse and makes readRuntime return null.
                    case "s":
                        value = entry.getString("v");
                        break;
                    case "i":
                        value = entry.getInt("v");
                        break;
                    case "f":
                        // Doubles are narrowed, so 0.1 is stored as the nearest float value.
                        value = (float) entry.getDouble("v");
                        break;
                    case "b":
                        value = entry.getBoolean("v");
                        break;
                    default:
                        continue;
                }
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Holds no members; both constructors only create the instance.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
