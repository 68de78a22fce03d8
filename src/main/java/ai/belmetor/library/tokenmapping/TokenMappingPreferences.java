/*
 * Persists two core preferences and exposes them through TokenMappingConfigurations: the mapping
 * flag under "ib_is_token_mapping_enabled", default false, and the mapped token under
 * "ib_mapped_app_token", default "". Each accessor delegates to its PrefProperty together with the
 * matching KProperty from properties. getAvailableAppToken picks the mapped token when mapping is
 * on and that token is non-empty, and otherwise falls back to the SettingsManager app token.
 */
package ai.belmetor.library.tokenmapping;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KProperty;
import ai.belmetor.library.internal.sharedpreferences.CorePrefPropertyKt;
import ai.belmetor.library.settings.SettingsManager;

import unnamed.ClassNameHelper;
import unnamed.PrefProperty;

public final class TokenMappingPreferences implements TokenMappingConfigurations {

    public static final TokenMappingPreferences INSTANCE = new TokenMappingPreferences();

    /**
     * Order matters: the accessors index this array by position, 0 for the enabled flag and 1 for
     * the mapped token.
     */
    static final KProperty[] properties = {
            ClassNameHelper.mutableProperty(new MutablePropertyReference1Impl(TokenMappingPreferences.class, "isTokenMappingEnabled", "isTokenMappingEnabled()Z", 0)),
            ClassNameHelper.mutableProperty(new MutablePropertyReference1Impl(TokenMappingPreferences.class, "mappedAppToken", "getMappedAppToken()Ljava/lang/String;", 0)),
    };

    private static final PrefProperty tokenMappingEnabledPref = CorePrefPropertyKt.corePref("ib_is_token_mapping_enabled", false);
    private static final PrefProperty mappedAppTokenPref = CorePrefPropertyKt.corePref("ib_mapped_app_token", "");

    private TokenMappingPreferences() { }

    @Override
    public boolean isTokenMappingEnabled() {
        return (boolean) tokenMappingEnabledPref.getValue(this, properties[0]);
    }

    @Override
    public void setTokenMappingEnabled(boolean value) {
        tokenMappingEnabledPref.setValue(this, properties[0], value);
    }

    @Override
    public String getMappedAppToken() {
        return (String) mappedAppTokenPref.getValue(this, properties[1]);
    }

    @Override
    public void setMappedAppToken(String value) {
        mappedAppTokenPref.setValue(this, properties[1], value);
    }

    @Override
    public String getAvailableAppToken() {
        String mappedAppToken;
        // Enabled with "m1" stored returns "m1". Enabled with "" stored, or disabled with "m1"
        // stored, falls through to SettingsManager. The preference is read a second time for the
        // value returned.
        if (isTokenMappingEnabled() && (mappedAppToken = getMappedAppToken()) != null && mappedAppToken.length() > 0) {
            String availableToken = getMappedAppToken();
            if (availableToken != null) {
                return availableToken;
            }
        }
        return SettingsManager.getInstance().getAppToken();
    }
}
