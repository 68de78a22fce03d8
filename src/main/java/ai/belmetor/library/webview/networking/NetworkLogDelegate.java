package ai.belmetor.library.webview.networking;

import ai.belmetor.library.networkinterception.model.NetworkLogModel;

/**
 * Where the WebView JavaScript bridge hands the network logs it builds, and the errors it meets.
 */
public interface NetworkLogDelegate {
    void forwardLog(NetworkLogModel.Builder builder);

    void reportError(String message);
}
