/*
 * Copies one captured network call, a NetworkLogModel, into a mutable HttpRequest. fillNetworkLog
 * sets the session, timing and URL, then runs the generic request and response steps, then the
 * GraphQL or gRPC step that matches the model's subtype, then OkHttp event timing and W3C trace
 * fields. Order matters because later steps read what earlier ones wrote: the gRPC defaults look
 * at content types, adjustTiming widens the start time and duration already set, and the trace
 * step checks the error message. Failures inside the wrapped bodies are caught, reported and
 * logged rather than thrown.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.fill.Filler;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.model.TimeCapture;
import ai.belmetor.library.model.common.Session;
import ai.belmetor.library.networkinterception.gql.model.GqlNetworkLogRequestModel;
import ai.belmetor.library.networkinterception.gql.model.GqlNetworkLogResponseModel;
import ai.belmetor.library.networkinterception.grpc.model.GrpcNetworkLogRequestModel;
import ai.belmetor.library.networkinterception.grpc.model.GrpcNetworkLogResponseModel;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel;
import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel;
import ai.belmetor.library.networkinterception.model.NetworkLogW3CExternalTraceIdInfo;
import ai.belmetor.library.networkinterception.okhttp.model.OkHttpNetworkLogModel;
import ai.belmetor.library.networkinterception.util.HeaderExtKt;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NetworkLogFiller implements Filler {
    /**
     * Turns the OkHttp event list into a TimeCapture array; adjustTiming treats its first entry as
     * the baseline.
     */
    public final Mapper timeCaptureMapper;
    /**
     * Turns that same TimeCapture array into the string stored as the latency spans JSON.
     */
    public final Mapper latencySpansMapper;
    /**
     * Supplies the last session's id when the record has none of its own.
     */
    public final SessionStore sessionProvider;

    public static final Companion Companion = new Companion(null);

    /**
     * The getClass calls throw a NullPointerException for any null argument before a field is set.
     */
    public NetworkLogFiller(Mapper timeCaptureMapper, Mapper latencySpansMapper, SessionStore sessionProvider) {
        timeCaptureMapper.getClass();
        latencySpansMapper.getClass();
        sessionProvider.getClass();
        this.timeCaptureMapper = timeCaptureMapper;
        this.latencySpansMapper = latencySpansMapper;
        this.sessionProvider = sessionProvider;
    }

    /**
     * Fills method, body size, content type and headers from the request part, and returns the
     * Outcome holding Unit or the caught failure, which has already been reported and logged by
     * then.
     */
    public final Object fillRequest(final HttpRequest model, final NetworkLogRequestModel logRequestModel) {
        Object result;
        try {
            Outcome.Companion companion = Outcome.COMPANION;
            model.setMethod(logRequestModel.getMethod());
            Long contentLength = logRequestModel.getContentLength();
            // A missing content length becomes 0, and 0, whether missing or explicit, makes the
            // header fallback below run.
            model.setRequestBodySize(contentLength != null ? contentLength.longValue() : 0L);
            Map<String, String> headers = logRequestModel.getHeaders();
            // Keys are lower-cased once so lcContentType and lcContentLength find headers whatever
            // case the client used.
            Map<String, String> map = headers != null ? HeaderExtKt.toLowerCaseKeys(headers) : null;
            if (map != null) {
                model.setRequestContentType(HeaderExtKt.lcContentType(map));
                // Example: a null contentLength and headers that give 42 through lcContentLength
                // leave the body size at 42; if neither gives a value it stays 0.
                if (model.getRequestBodySize() == 0) {
                    Long lcContentLength = HeaderExtKt.lcContentLength(map);
                    model.setRequestBodySize(lcContentLength != null ? lcContentLength.longValue() : 0L);
                }
            }
            Map<String, String> headers2 = logRequestModel.getHeaders();
            String requestHeaders = null;
            if (headers2 != null) {
                // An empty map is treated like a missing one, so the stored headers stay null
                // instead of becoming "{}".
                if (!(!headers2.isEmpty())) {
                    headers2 = null;
                }
                if (headers2 != null) {
                    requestHeaders = new JSONObject(headers2).toString();
                }
            }
            model.setRequestHeaders(requestHeaders);
            result = Outcome.of(Unit.INSTANCE);
        } catch (Throwable th) {
            Outcome.Companion companion = Outcome.COMPANION;
            result = Outcome.of(OutcomeFailures.create(th));
        }
        // The check runs after the try, so the failure is reported and logged once and the Outcome
        // is still returned rather than rethrown.
        Throwable e = Outcome.exceptionOrNull(result);
        if (e != null) {
            String message = GenericExtKt.constructErrorMessage(null, e);
            InstabugCore.reportError(e, message);
            BelmetorSDKLogger.e("BELMETOR-APM", message, e);
        }
        return result;
    }

    /**
     * Mirrors fillRequest for the response part, and also records the client-side error.
     */
    public final Object fillResponse(final HttpRequest model, final NetworkLogResponseModel logResponseModel) {
        Object result;
        try {
            Outcome.Companion companion = Outcome.COMPANION;
            Integer responseCode = logResponseModel.getResponseCode();
            // A missing status code is stored as 0.
            model.setResponseCode(responseCode != null ? responseCode.intValue() : 0);
            Long contentLength = logResponseModel.getContentLength();
            model.setResponseBodySize(contentLength != null ? contentLength.longValue() : 0L);
            Map<String, String> headers = logResponseModel.getHeaders();
            Map<String, String> map = headers != null ? HeaderExtKt.toLowerCaseKeys(headers) : null;
            if (map != null) {
                model.setResponseContentType(HeaderExtKt.lcContentType(map));
                if (model.getResponseBodySize() == 0) {
                    Long lcContentLength = HeaderExtKt.lcContentLength(map);
                    model.setResponseBodySize(lcContentLength != null ? lcContentLength.longValue() : 0L);
                }
            }
            Throwable clientSideThrowable = logResponseModel.getClientSideThrowable();
            // The throwable's simple class name wins over the plain client-side message: a thrown
            // SocketTimeoutException is stored as "SocketTimeoutException" even when a message
            // exists. This error message later decides whether fillW3CTraceInfo copies trace data.
            String simpleName = clientSideThrowable != null ? ClassNameHelper.toKClass(clientSideThrowable.getClass()).getSimpleName() : null;
            model.setErrorMessage(simpleName != null ? simpleName : logResponseModel.getClientSideErrorMessage());
            Map<String, String> headers2 = logResponseModel.getHeaders();
            String responseHeaders = null;
            if (headers2 != null) {
                // As for requests, an empty header map leaves the stored response headers null.
                if (!(!headers2.isEmpty())) {
                    headers2 = null;
                }
                if (headers2 != null) {
                    responseHeaders = new JSONObject(headers2).toString();
                }
            }
            model.setResponseHeaders(responseHeaders);
            result = Outcome.of(Unit.INSTANCE);
        } catch (Throwable th) {
            Outcome.Companion companion = Outcome.COMPANION;
            result = Outcome.of(OutcomeFailures.create(th));
        }
        Throwable e = Outcome.exceptionOrNull(result);
        if (e != null) {
            String message = GenericExtKt.constructErrorMessage(null, e);
            InstabugCore.reportError(e, message);
            BelmetorSDKLogger.e("BELMETOR-APM", message, e);
        }
        return result;
    }

    /**
     * When the event list is null nothing is changed and the Outcome holds null instead of Unit.
     */
    public final Object fillOkHttpEvents(final HttpRequest model, final OkHttpNetworkLogModel okhttpLogModel) {
        Object result;
        try {
            Outcome.Companion companion = Outcome.COMPANION;
            List events = okhttpLogModel.getEvents();
            Unit unit = null;
            if (events != null) {
                // The latency JSON and adjustTiming both use this one mapped array, so the events
                // are mapped only once.
                TimeCapture[] map = (TimeCapture[]) this.timeCaptureMapper.map(events);
                Mapper mapper = this.latencySpansMapper;
                model.setLatencySpansJsonString((String) mapper.map(map));
                adjustTiming(model, map);
                unit = Unit.INSTANCE;
            }
            result = Outcome.of(unit);
        } catch (Throwable th) {
            Outcome.Companion companion = Outcome.COMPANION;
            result = Outcome.of(OutcomeFailures.create(th));
        }
        Throwable e = Outcome.exceptionOrNull(result);
        if (e != null) {
            String message = GenericExtKt.constructErrorMessage(null, e);
            InstabugCore.reportError(e, message);
            BelmetorSDKLogger.e("BELMETOR-APM", message, e);
        }
        return result;
    }

    public final void fillGqlRequest(final HttpRequest model, final GqlNetworkLogRequestModel logRequestModel) {
        // Not wrapped in a try, so an exception here goes to fillNetworkLog's handler and skips
        // its remaining steps.
        model.setGraphQlQueryName(logRequestModel.getQuery());
    }

    public final void fillGqlResponse(final HttpRequest model, final GqlNetworkLogResponseModel logResponseModel) {
        // Overwrites any server-side message with the fixed marker "GraphQLError" when the
        // response is flagged as a server error, and clears it to null otherwise.
        model.setServerSideErrorMessage(logResponseModel.isServerError() ? "GraphQLError" : null);
    }

    /**
     * Must run after fillRequest: a content type found in the headers is kept, and
     * "application/grpc" is only the default when none was found.
     */
    public final void fillGrpcRequest(final HttpRequest model, final GrpcNetworkLogRequestModel logRequestModel) {
        model.setGrpcMethodName(logRequestModel.getGrpcMethod());
        String str2 = "application/grpc";
        String contentType = model.getRequestContentType();
        if (contentType != null) {
            str2 = contentType;
        }
        model.setRequestContentType(str2);
    }

    public final void fillGrpcResponse(final HttpRequest model, final GrpcNetworkLogResponseModel logResponseModel) {
        String str;
        Integer clientErrorCode = logResponseModel.getClientErrorCode();
        // -1 stands for no client error code, and the content type choice below compares against
        // it.
        model.setClientErrorCode(clientErrorCode != null ? clientErrorCode.intValue() : -1);
        model.setServerSideErrorMessage(logResponseModel.getServerErrorMessage());
        String str2 = "application/grpc";
        String contentType = model.getResponseContentType();
        // An existing content type is kept; with none, "application/grpc" is set only when there
        // was no client error, so a call with client code 14 and no header ends up with a null
        // content type.
        if (contentType == null) {
            if (model.getClientErrorCode() == -1) {
                String str3 = str2;
                str = str3;
            } else {
                str = null;
            }
        } else {
            str = contentType;
        }
        model.setResponseContentType(str);
    }

    @Override
    public void fill(Object model, Object obj) {
        fillNetworkLog((HttpRequest) model, (NetworkLogModel) obj);
    }

    /**
     * Runs every step in order; it returns nothing and, after the null checks, reports and logs
     * failures instead of throwing.
     */
    public void fillNetworkLog(HttpRequest httpRequest, NetworkLogModel networkLogModel) {
        httpRequest.getClass();
        networkLogModel.getClass();
        Object result;
        try {
            Outcome.Companion companion = Outcome.COMPANION;
            String sessionId = httpRequest.getSessionId();
            // An id already on the record is kept; otherwise the last session's id is used, or
            // null when there is no last session.
            if (sessionId == null) {
                Session lastSession = this.sessionProvider.getLastSession();
                sessionId = lastSession != null ? lastSession.getId() : null;
            }
            httpRequest.setSessionId(sessionId);
            // Start time is stored in microseconds and duration in milliseconds: 1,500 ms becomes
            // 1,500,000 µs, and a 2,999 µs duration becomes 2 ms because integer division
            // truncates.
            httpRequest.setStartTime(TimeUnit.MILLISECONDS.toMicros(networkLogModel.getStartTimestampMs()));
            httpRequest.setUrl(networkLogModel.getUrl());
            httpRequest.setTotalDuration(networkLogModel.getDurationMus() / 1000);
            httpRequest.setModified(networkLogModel.getUserModified());
            NetworkLogRequestModel request = networkLogModel.getRequest();
            if (request != null) {
                // fillRequest and fillResponse catch their own errors, so a failure there is
                // reported and the later steps still run; an exception from a GraphQL or gRPC step
                // instead ends this try and skips everything after it.
                fillRequest(httpRequest, request);
                if (request instanceof GqlNetworkLogRequestModel) {
                    fillGqlRequest(httpRequest, (GqlNetworkLogRequestModel) request);
                } else if (request instanceof GrpcNetworkLogRequestModel) {
                    fillGrpcRequest(httpRequest, (GrpcNetworkLogRequestModel) request);
                }
            }
            NetworkLogResponseModel response = networkLogModel.getResponse();
            if (response != null) {
                fillResponse(httpRequest, response);
                if (response instanceof GqlNetworkLogResponseModel) {
                    fillGqlResponse(httpRequest, (GqlNetworkLogResponseModel) response);
                } else if (response instanceof GrpcNetworkLogResponseModel) {
                    fillGrpcResponse(httpRequest, (GrpcNetworkLogResponseModel) response);
                }
            }
            // Runs after the base fields so adjustTiming widens the start time and duration set
            // above instead of being overwritten by them.
            if (networkLogModel instanceof OkHttpNetworkLogModel) {
                fillOkHttpEvents(httpRequest, (OkHttpNetworkLogModel) networkLogModel);
            }
            NetworkLogW3CExternalTraceIdInfo injectableHeaders = networkLogModel.getInjectableHeaders();
            Unit unit = null;
            if (injectableHeaders != null) {
                // Comes last because fillW3CTraceInfo reads the error message written by
                // fillResponse.
                fillW3CTraceInfo(httpRequest, injectableHeaders);
                unit = Unit.INSTANCE;
            }
            result = Outcome.of(unit);
        } catch (Throwable th) {
            Outcome.Companion companion = Outcome.COMPANION;
            result = Outcome.of(OutcomeFailures.create(th));
        }
        Throwable e = Outcome.exceptionOrNull(result);
        if (e != null) {
            String message = GenericExtKt.constructErrorMessage(null, e);
            InstabugCore.reportError(e, message);
            BelmetorSDKLogger.e("BELMETOR-APM", message, e);
        }
    }


    public final void fillW3CTraceInfo(HttpRequest httpRequest, NetworkLogW3CExternalTraceIdInfo networkLogW3CExternalTraceIdInfo) {
        String errorMessage = httpRequest.getErrorMessage();
        // Trace ids, pid and timestamp are copied only when the record has no error message; null
        // and blank both count as none, so a call with a client-side error gets no trace fields.
        if (errorMessage == null || !(!CharSequencesKt.isBlank(errorMessage))) {
            httpRequest.setW3CTraceIdCaptured(networkLogW3CExternalTraceIdInfo.isCaptured());
            httpRequest.setGeneratedW3CPid(networkLogW3CExternalTraceIdInfo.getPid());
            httpRequest.setGeneratedW3CTimestampSeconds(networkLogW3CExternalTraceIdInfo.getTimestampSeconds());
            httpRequest.setFullyGeneratedW3CTraceId(networkLogW3CExternalTraceIdInfo.getFullyGeneratedId());
            httpRequest.setSyncableGeneratedW3CTraceId(networkLogW3CExternalTraceIdInfo.getSyncableGeneratedTraceId());
            httpRequest.setSyncableCapturedW3CTraceId(networkLogW3CExternalTraceIdInfo.getSyncableCapturedTraceId());
        }
    }

    public final void adjustTiming(HttpRequest httpRequest, TimeCapture[] timeCaptureArr) {
        // An empty capture array leaves the record untouched.
        TimeCapture timeCapture = timeCaptureArr.length != 0 ? timeCaptureArr[0] : null;
        if (timeCapture != null) {
            Number startTime = httpRequest.getStartTime();
            // The start time moves to the first capture's microsecond timestamp when that is
            // earlier, and is taken from it when none is stored.
            httpRequest.setStartTime(startTime != null ? Long.valueOf(Math.min(startTime.longValue(), timeCapture.getTimeStampMus())) : Long.valueOf(timeCapture.getTimeStampMus()));
            if (timeCaptureArr.length != 0) {
                TimeCapture timeCapture2 = timeCaptureArr[0];
                long timeNano = timeCapture2 != null ? timeCapture2.getTimeNano() : timeCapture.getTimeNano();
                // latest capture time across the remaining captures
                IndexIterator it = new IndexRange(1, ArraysKt.getLastIndex(timeCaptureArr)).iterator();
                while (it.hasNext()) {
                    TimeCapture timeCapture3 = timeCaptureArr[it.nextInt()];
                    // A null entry falls back to the first capture's time, which is the starting
                    // value, so it never raises the maximum.
                    long captureNano = timeCapture3 != null ? timeCapture3.getTimeNano() : timeCapture.getTimeNano();
                    if (timeNano < captureNano) {
                        timeNano = captureNano;
                    }
                }
                // Span from the first capture to the latest, in ms: first at 1,000,000 ns and
                // latest at 5,000,000 ns give 4 ms. The duration only grows, so a larger value
                // from the log model is kept.
                long timeNano2 = TimeUnit.NANOSECONDS.toMillis(timeNano - timeCapture.getTimeNano());
                httpRequest.setTotalDuration(Math.max(httpRequest.getTotalDuration(), timeNano2));
                return;
            }
            ThrowHelper2.throwIllegalState();
        }
    }

    /**
     * Has no members; only the static Companion instance uses it.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
