/*
 * Sends a push token as a POST to /push_token with a push_token parameter, and hands the response
 * to a PushTokenCallback so the caller's action runs only on success.
 */
package ai.belmetor.library.user.handlepushtoken;

import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.sessionV3.di.SessionServiceLocator;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class PushTokenSender {
  public static final Companion companion = new Companion(null);

  public final void sendPushToken(String token, Runnable onComplete) {
    PushTokenCallback callback = new PushTokenCallback(onComplete);
    Request request = buildRequest(token);
    // If the builder yields no request, nothing is sent and the completion action never runs.
    if (request == null) return;
    SessionServiceLocator.INSTANCE.getNetworkManager().doRequestOnSameThread(1, request, callback);
  }

  private final Request buildRequest(String token) {
    return new Request.Builder()
        .method("POST")
        .endpoint("/push_token")
        .addParameter(new RequestParameter<>("push_token", token))
        .build();
  }

  public static final class Companion {
    private Companion() {}

    /**
     * The marker argument is ignored, so the shared instance above can be built with null.
     */
    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
