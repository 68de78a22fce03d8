/*
 * Records an early crash: builds it from a source pair and the device state, maps it to JSON,
 * starts an upload when settings allow, stores a copy, then waits a bounded time for the upload's
 * follow-up task and runs it. Factory2 builds instances from CrashServiceLocator with the default
 * wait. Failures while waiting or running the task are logged rather than thrown.
 */
package unnamed;

import kotlin.TuplesKt;
import kotlin.Result;
import kotlin.Pair;
import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.model.State;
import ai.belmetor.library.util.TimeUtils;

import android.content.Context;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EarlyCrashSyncer implements CrashSyncer {
    public final HistoryStore crashStore;
    public final Mapper mapper;
    public final CrashSyncSettings settings;
    public final JsonRequestHandler uploader;
    public final long waitTimeoutSec;

    public static final class Factory2 {
        public final EarlyCrashSyncer create() {
            CrashServiceLocator locator = CrashServiceLocator.INSTANCE;
            return new EarlyCrashSyncer(locator.getCrashStore(), locator.getMapper(), locator.getSettings(), locator.getUploader(), 0L, 16, null);
        }
    }

    public EarlyCrashSyncer(HistoryStore crashStore, Mapper mapper, CrashSyncSettings settings, JsonRequestHandler uploader, long waitTimeoutSec, int mask, DefaultConstructorMarker marker) {
        // Bit 16 of mask marks waitTimeoutSec as omitted and replaces it with 3 seconds; Factory2
        // passes 16, so its instances always wait 3 seconds.
        this(crashStore, mapper, settings, uploader, (mask & 16) != 0 ? 3L : waitTimeoutSec);
    }

    public EarlyCrashSyncer(HistoryStore crashStore, Mapper mapper, CrashSyncSettings settings, JsonRequestHandler uploader, long waitTimeoutSec) {
        this.crashStore = crashStore;
        this.mapper = mapper;
        this.settings = settings;
        this.uploader = uploader;
        this.waitTimeoutSec = waitTimeoutSec;
    }

    /**
     * Saves the early crash and, if an upload was started, waits up to
     * waitTimeoutSec seconds for it and runs its result.
     */
    @Override // unnamed.CrashSyncer
    public void sync(EarlyCrashSource source, Context context) throws JSONException {
        Object box;
        EarlyCrash earlyCrash = new EarlyCrash(TimeUtils.currentTimeMillis(), source.getFirst().toString(), source.getSecond().toString(), new State.Builder(context).buildEarlyState());
        Pair pair = TuplesKt.to(earlyCrash.getId(), this.mapper.map(earlyCrash));
        long longValue = ((Number) pair.getFirst()).longValue();
        JSONObject crashJson = (JSONObject) pair.getSecond();
        // The store later gets a new JSONObject parsed from this string, not the instance handed
        // to the uploader.
        String crashJsonString = crashJson.toString();
        // Null when settings disable syncing; the save below happens either way.
        Future<Runnable> uploadEarlyCrash = uploadEarlyCrash(longValue, crashJson);
        // Saves using the default value of the third argument
        HistoryStore.DefaultImpls.save$default(this.crashStore, longValue, new JSONObject(crashJsonString), null, 4, null);
        try {
            Result.Companion companion = Result.Companion;
            Runnable runnable;
            Unit result;
            // Blocks up to waitTimeoutSec seconds; a timeout, interruption or task failure lands
            // in the catch, while a null Future or null Runnable just skips the run.
            if (uploadEarlyCrash != null && (runnable = (Runnable) uploadEarlyCrash.get(this.waitTimeoutSec, TimeUnit.SECONDS)) != null) {
                runnable.run();
                result = Unit.INSTANCE;
            } else {
                result = null;
            }
            box = result;
        } catch (Throwable throwable) {
            Result.Companion companion2 = Result.Companion;
            box = ResultKt.createFailure(throwable);
        }
        // Only ExecutionException, raised when the upload task itself threw, is reported as a
        // non-fatal; timeouts and errors from the runnable are only logged.
        Throwable error = box instanceof Result.Failure ? ((Result.Failure) box).exception : null;
        if (error != null) {
            if (error instanceof ExecutionException) {
                IBGDiagnostics.reportNonFatalAndLog(error, "Failed to sync most recent early crash", "BELMETOR-CR");
            } else {
                Logger2.error("Failed to sync most recent early crash", error);
            }
        }
    }

    public final Future<Runnable> uploadEarlyCrash(long id, JSONObject crashJson) {
        // Yields this or null from the settings check, so an upload is started only when syncing
        // is enabled; the id is sent as its decimal string.
        EarlyCrashSyncer asApplicable = this.settings.isEnabled() ? this : null;
        if (asApplicable != null) {
            return (Future<Runnable>) this.uploader.handle(String.valueOf(id), crashJson, RequestSource.Source2.getValue(), null);
        }
        return null;
    }
}
