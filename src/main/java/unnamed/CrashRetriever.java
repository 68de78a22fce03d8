/*
 * Retrieves stored crash requests and saves a crash report for each response. invoke queues a pass
 * on the executor. The pass reads every id stored under the CRASH source, loads each id's JSON
 * body and passes it to the request handler with a callback. When the callback gets a response,
 * the mapper turns the body and the response into a CrashReport, and the report goes to the sink.
 * Errors are caught as Kotlin Result failures and logged, once for each crash and once for the
 * whole pass.
 */
package unnamed;

import kotlin.TuplesKt;
import kotlin.Result;
import kotlin.ResultKt;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkv2.RequestResponse;

import java.util.Iterator;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CrashRetriever implements TaskRunnable {
    public final CrashSink crashSink;
    public final Executor executor;
    public final Mapper mapper;
    public final HistoryStore crashStore;
    public final JsonRequestHandler requestSender;

    public CrashRetriever(HistoryStore crashStore, JsonRequestHandler requestSender, Executor executor, Mapper mapper, CrashSink crashSink) {
        
        this.crashStore = crashStore;
        this.requestSender = requestSender;
        this.executor = executor;
        this.mapper = mapper;
        this.crashSink = crashSink;
    }

    @Override
    public void invoke() {
        // The pass runs on a thread the executor supplies, so invoke returns without waiting for
        // any retrieval.
        final Runnable task = () -> retrieveAllCrashes(this);
        this.executor.execute(task);
    }

    /**
     * Static entry point that delegates to buildAndSave; it yields null when the mapper produces
     * no report.
     */
    public static final Unit saveCrashResponse(CrashRetriever retriever, JSONObject requestBody, RequestResponse response) {
        return retriever.buildAndSave(requestBody, response);
    }

    public static final void retrieveAllCrashes(CrashRetriever retriever) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // Each id is cast to String, so a non-String element throws ClassCastException, and
            // the catch below turns it into a failure.
            Iterator iterator = retriever.crashStore.getAll(RequestSource.CRASH.getId()).iterator();
            while (iterator.hasNext()) {
                // retrieveCrash catches its own Throwables, so this catch mainly covers getAll and
                // the iteration itself.
                retriever.retrieveCrash((String) iterator.next());
            }
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            // result is either Unit or a failure object; logIfFailure checks which one it is
            // before logging.
            result = ResultKt.createFailure(e);
        }

        Logger2.logIfFailure(result, "Something went wrong while retrieving crashes", true);
    }

    public final Object retrieveCrash(String id) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            JSONObject json = this.crashStore.getJson(id, RequestSource.CRASH.getId());
            Object value = json;
            // A null body means nothing is stored for this id; the id is logged and the result
            // becomes Unit, not a failure.
            if (value != null)  {
                // The local class captures json and the enclosing instance, so a later response is
                // paired with the same request body it answers.
                final class ResponseHandler extends Lambda implements Function1 {
                    ResponseHandler() {
                        super(1);
                    }

                    public final void handleResponse(RequestResponse response) {
                        CrashRetriever.this.buildAndSave(json, response);
                    }

                    @Override
                    public Object invoke(Object response) {
                        handleResponse((RequestResponse) response);
                        return Unit.INSTANCE;
                    }
                }
                final Function1 onComplete = new ResponseHandler();
                // handle may return work to run at once on this thread; null means there is
                // nothing to run here. A non-Runnable return fails the cast and is caught.
                Runnable runnable = (Runnable) this.requestSender.handle(id, json, RequestSource.CRASH.getId(), onComplete);
                if (runnable != null) {
                    runnable.run();
                }
            } else {
                Logger2.logError("Something went wrong retrieving crash with id " + id);
                value = Unit.INSTANCE;
            }

            // On the success path the result is the JSONObject itself, not Unit.
            result = value;
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(e);
        }

        return Logger2.logIfFailure(result, (new StringBuilder()).append("Something went wrong retrieving crash with id ").append(id).toString(), true);
    }

    public final Unit buildAndSave(JSONObject requestBody, RequestResponse it) {
        // The mapper receives a Pair of (request body, response). A null mapping saves nothing and
        // makes this method return null instead of Unit.
        CrashReport crashReport = (CrashReport) this.mapper.map(TuplesKt.to(requestBody, it));
        if (crashReport != null) {
            this.crashSink.save(crashReport);
            return Unit.INSTANCE;
        }
        return null;
    }
}
