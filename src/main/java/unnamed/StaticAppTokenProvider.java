/*
 * Supplies the fixed app token given at construction; the crash request factory creates one per
 * resolved token.
 */
package unnamed;

import ai.belmetor.library.networkv2.request.AppTokenProvider;

public final class StaticAppTokenProvider implements AppTokenProvider {

    public final String appToken;

    public StaticAppTokenProvider(String appToken) {
        this.appToken = appToken;
    }

    @Override
    public String getAppToken() {
        return appToken;
    }
}
