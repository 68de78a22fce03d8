/*
 * Lets a Request get its app token from somewhere other than settings.
 */
package ai.belmetor.library.networkv2.request;

public interface AppTokenProvider {
    String getAppToken();
}
