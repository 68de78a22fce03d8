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

/**
 * Hands a snapshot of the log to the registered NetworkLogListener and copies its edits back into
 * the builder. Returns null when the listener fails or returns an unusable snapshot.
 */
public final class ListenerSnapshotSanitizer implements Sanitizer<NetworkLogModel.Builder> {
    public static final Companion Companion = new Companion(null);
    private final Filler filler;
    private final IBGNetworkInterceptionConfigurationProvider configProvider;
    private final Provider listenerProvider;
    private final Mapper mapper;

    public ListenerSnapshotSanitizer(Provider provider, Mapper mapper, Filler filler, IBGNetworkInterceptionConfigurationProvider iBGNetworkInterceptionConfigurationProvider) {
        this.listenerProvider = provider;
        this.mapper = mapper;
        this.filler = filler;
        this.configProvider = iBGNetworkInterceptionConfigurationProvider;
    }

    private final NetworkLogSnapshot notifyListener(NetworkLogListener networkLogListener, NetworkLogSnapshot networkLogSnapshot) {
        Object objOnNetworkLogCaptured;
        try {
            // Listener exceptions are only logged here, not reported, and count as a null result.
            objOnNetworkLogCaptured = networkLogListener.onNetworkLogCaptured(networkLogSnapshot);
        } catch (Throwable th) {
            objOnNetworkLogCaptured = ResultKt.createFailure(th);
        }
        Throwable thD = objOnNetworkLogCaptured instanceof Result.Failure ? ((Result.Failure) objOnNetworkLogCaptured).exception : null;
        if (thD != null) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Error while invoking NetworkLogListener", thD);
        }
        if (objOnNetworkLogCaptured instanceof Result.Failure) {
            return null;
        }
        return (NetworkLogSnapshot) objOnNetworkLogCaptured;
    }

    private final NetworkLogModel.Builder applyListener(NetworkLogListener networkLogListener, NetworkLogModel.Builder builder) {
        // A null snapshot from the listener makes this return null instead of the builder.
        NetworkLogSnapshot networkLogSnapshotNotifyListener = notifyListener(networkLogListener, (NetworkLogSnapshot) this.mapper.map(builder));
        if (networkLogSnapshotNotifyListener == null) {
            return null;
        }
        // A snapshot without a usable URL is rejected the same way.
        NetworkLogSnapshot networkLogSnapshot = isSnapshotValid(networkLogSnapshotNotifyListener) ? networkLogSnapshotNotifyListener : null;
        if (networkLogSnapshot == null) {
            return null;
        }
        // The filler writes the snapshot values into the same builder instance that is returned.
        this.filler.fill(builder, networkLogSnapshot);
        return builder;
    }

    public final boolean isSnapshotValid(NetworkLogSnapshot networkLogSnapshot) {
        String url = networkLogSnapshot.getUrl();
        // A null URL, or one for which StringsKt.isBlank returns true, is invalid. The error is logged on
        // every rejection.
        boolean z = url == null || StringsKt.isBlank(url);
        boolean z2 = !z;
        if (z) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Removing URL property from the network request is not allowed. Please contact support for more information.");
        }
        return z2;
    }

    private final boolean isManualSanitizationEnabled() {
        boolean v2ManualSanitizationEnabled = this.configProvider.getV2ManualSanitizationEnabled();
        if (!v2ManualSanitizationEnabled) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Manual network sanitization is not applied, feature is disabled");
        }
        return v2ManualSanitizationEnabled;
    }

    @Override // ai.belmetor.library.sanitize.Sanitizer
    public NetworkLogModel.Builder sanitize(NetworkLogModel.Builder builderSanitize) {
        Object objB;
        try {
            NetworkLogListener networkLogListener = (NetworkLogListener) this.listenerProvider.invoke();
            // The listener is checked first, so the "feature is disabled" message is logged only
            // when a listener is registered. Without a listener, or with the feature off, the
            // builder passes through unchanged.
            if (!(networkLogListener != null && isManualSanitizationEnabled())) {
                networkLogListener = null;
            }
            objB = networkLogListener != null ? applyListener(networkLogListener, builderSanitize) : builderSanitize;
        } catch (Throwable th) {
            objB = ResultKt.createFailure(th);
        }
        Throwable thD = objB instanceof Result.Failure ? ((Result.Failure) objB).exception : null;
        // Failures here are reported as well as logged, and the method then returns null.
        if (thD != null) {
            String strConstructErrorMessage = GenericExtKt.constructErrorMessage(null, thD);
            InstabugCore.reportError(thD, strConstructErrorMessage);
            BelmetorSDKLogger.e("BELMETOR-Core", strConstructErrorMessage, thD);
        }
        return (NetworkLogModel.Builder) (!(objB instanceof Result.Failure) ? objB : null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
