/*
 * Reports how a push-token upload ended: a failure is only logged as an error, while a success is
 * logged with its response code and then runs the optional completion action.
 */
package ai.belmetor.library.user.handlepushtoken;

import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.BelmetorSDKLogger;

public final class PushTokenCallback implements Request.Callbacks<RequestResponse, Throwable> {
  final Runnable onComplete;

  public PushTokenCallback(Runnable onComplete) {
    super();
    this.onComplete = onComplete;
  }

  @Override
  public void onFailed(Throwable throwable) {
    BelmetorSDKLogger.e(
        "BELMETOR-Core", "Push Notification Token failed to send " + throwable.getMessage());
  }

  @Override
  public void onSucceeded(RequestResponse requestResponse) {
    BelmetorSDKLogger.v(
        "BELMETOR-Core", "Push Notification Token Send successfully " + requestResponse.getResponseCode());
    // The action is optional, so a success with no action only logs.
    if (onComplete != null) {
      onComplete.run();
    }
  }
}
