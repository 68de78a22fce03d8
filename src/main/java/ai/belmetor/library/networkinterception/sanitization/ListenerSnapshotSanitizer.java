/*
 * Lets an app-supplied NetworkLogListener inspect and edit a network log before it is kept.
 * sanitize asks the provider for a listener and goes on only when one exists and the
 * manual-sanitization flag is on. It then maps the builder to a NetworkLogSnapshot, hands the
 * snapshot to the listener and checks the URL of the snapshot that comes back. If the URL passes,
 * the filler copies that snapshot onto the builder. A null snapshot from the listener, an
 * exception thrown by the listener, or a missing or blank URL makes sanitize return null, which
 * drops the log. Any other exception in this path is reported through InstabugCore, logged, and
 * also yields null.
 */
package ai.belmetor.library.networkinterception.sanitization;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.fill.Filler;
import ai.belmetor.library.internal.servicelocator.Provider;
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogListener;
import ai.belmetor.library.logging.listeners.networklogs.NetworkLogSnapshot;
import ai.belmetor.library.map.Mapper;
import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;
import ai.belmetor.library.sanitize.Sanitizer;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import kotlin.ResultKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class ListenerSnapshotSanitizer implements Sanitizer<NetworkLogModel.Builder> {
    public static final Companion Companion = new Companion(null);
    /**
     * Copies the fields of the returned snapshot onto the builder in place.
     */
    private final Filler filler;
    private final IBGNetworkInterceptionConfigurationProvider configProvider;
    /**
     * Invoked on every call, so a listener set or cleared later is picked up. It may return null.
     */
    private final Provider listenerProvider;
    /**
     * Turns the current builder state into the NetworkLogSnapshot given to the listener.
     */
    private final Mapper mapper;

    public ListenerSnapshotSanitizer(Provider provider, Mapper mapper, Filler filler, IBGNetworkInterceptionConfigurationProvider iBGNetworkInterceptionConfigurationProvider) {
        this.listenerProvider = provider;
        this.mapper = mapper;
        this.filler = filler;
        this.configProvider = iBGNetworkInterceptionConfigurationProvider;
    }

    /**
     * Listener exceptions are caught here and logged with a fixed message, then null is returned,
     * so they never reach sanitize's catch. A null returned by the listener also comes back as
     * null.
     */
    private final NetworkLogSnapshot notifyListener(NetworkLogListener networkLogListener, NetworkLogSnapshot networkLogSnapshot) {
        Object captured;
        try {
            captured = networkLogListener.onNetworkLogCaptured(networkLogSnapshot);
        } catch (Throwable th) {
            captured = ResultKt.createFailure(th);
        }
        Throwable error = captured instanceof Result.Failure ? ((Result.Failure) captured).exception : null;
        if (error != null) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while invoking NetworkLogListener", error);
        }
        if (captured instanceof Result.Failure) {
            return null;
        }
        return (NetworkLogSnapshot) captured;
    }

    private final NetworkLogModel.Builder applyListener(NetworkLogListener networkLogListener, NetworkLogModel.Builder builder) {
        // A fresh snapshot is built from the builder on each call, so the listener sees every
        // change made before this point.
        NetworkLogSnapshot notifiedSnapshot = notifyListener(networkLogListener, (NetworkLogSnapshot) this.mapper.map(builder));
        if (notifiedSnapshot == null) {
            return null;
        }
        NetworkLogSnapshot networkLogSnapshot = isSnapshotValid(notifiedSnapshot) ? notifiedSnapshot : null;
        if (networkLogSnapshot == null) {
            return null;
        }
        // The builder is updated in place and returned; the snapshot itself is not kept.
        this.filler.fill(builder, networkLogSnapshot);
        return builder;
    }

    public final boolean isSnapshotValid(NetworkLogSnapshot networkLogSnapshot) {
        String url = networkLogSnapshot.getUrl();
        // A null URL, or one for which StringsKt.isBlank returns true, is invalid. The error is logged on
        // every rejection.
        boolean urlMissing = url == null || StringsKt.isBlank(url);
        boolean valid = !urlMissing;
        if (urlMissing) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Removing URL property from the network request is not allowed. Please contact support for more information.");
        }
        return valid;
    }

    /**
     * Logs on every call where the flag is off. Because of the && in sanitize, this happens only
     * when a listener exists.
     */
    private final boolean isManualSanitizationEnabled() {
        boolean v2ManualSanitizationEnabled = this.configProvider.getV2ManualSanitizationEnabled();
        if (!v2ManualSanitizationEnabled) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Manual network sanitization is not applied, feature is disabled");
        }
        return v2ManualSanitizationEnabled;
    }

    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLogModel.Builder sanitize(NetworkLogModel.Builder builderSanitize) {
        Object result;
        try {
            NetworkLogListener networkLogListener = (NetworkLogListener) this.listenerProvider.invoke();
            // With no listener, or with the flag off, the builder is returned unchanged.
            if (!(networkLogListener != null && isManualSanitizationEnabled())) {
                networkLogListener = null;
            }
            result = networkLogListener != null ? applyListener(networkLogListener, builderSanitize) : builderSanitize;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error != null) {
            String errorMessage = GenericExtKt.constructErrorMessage(null, error);
            InstabugCore.reportError(error, errorMessage);
            BelmetorSDKLogger.e("BELMETOR-Core", errorMessage, error);
        }
        // Null means the log is dropped, whether the listener rejected it or a failure was caught.
        return (NetworkLogModel.Builder) (!(result instanceof Result.Failure) ? result : null);
    }

    /**
     * Holds no members. The marker-taking constructor only exists to create the single static
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
