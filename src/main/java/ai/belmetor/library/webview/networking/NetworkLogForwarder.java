/*
 * Sends WebView network-log builders on to a shared NetworkLogProcessor. Error messages are routed
 * to non-fatal diagnostics under the "Belmetor-WebView" tag.
 */
package ai.belmetor.library.webview.networking;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.networkinterception.NetworkLogProcessor;
import ai.belmetor.library.networkinterception.model.NetworkLogModel;

import androidx.annotation.NonNull;

/**
 * Concrete {@link NetworkLogDelegate} that forwards WebView network events
 * to the shared {@link NetworkLogProcessor}.
 */
public final class NetworkLogForwarder implements NetworkLogDelegate {

    private final NetworkLogProcessor processor;

    public NetworkLogForwarder(NetworkLogProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void forwardLog(@NonNull NetworkLogModel.Builder builder) {
        // The start notification is sent before the processing call, and the same builder is
        // passed as both arguments.
        processor.onNetworkRequestStarted(builder);
        processor.processNetworkLog(builder, builder);
    }

    @Override
    public void reportError(@NonNull String message) {
        // The message is wrapped in a new Exception so diagnostics receives a throwable, and the
        // same text is also used as the log message.
        IBGDiagnostics.reportNonFatalAndLog(new Exception(message), message, "Belmetor-WebView");
    }
}
