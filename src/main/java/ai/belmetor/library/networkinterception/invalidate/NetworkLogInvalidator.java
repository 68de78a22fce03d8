package ai.belmetor.library.networkinterception.invalidate;

import ai.belmetor.library.networkinterception.model.NetworkLogModel;

import java.util.Map;

/**
 * Looks at the request headers of an intercepted request before it is sent, may record facts
 * about them on the log builder, and returns the headers the request should be sent with.
 */
public interface NetworkLogInvalidator {

    Map intercept(Map data, NetworkLogModel.Builder logModelBuilder);
}
