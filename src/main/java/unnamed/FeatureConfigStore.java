/*
 * Keeps the network-interception flags and the sanitization keyword set in preference-backed
 * properties, and combines them with a Settings gate and a skip condition. Each getter and setter
 * goes through a PreferencesProperty paired with the property reference at a fixed position in
 * properties, so the array order and the index each accessor uses must stay in step. The
 * interception queries first require the gate, then pass the stored flags to isFeatureAllowed as
 * an override of the skip condition. reset() writes back the same values the constructor supplies
 * as defaults.
 */
package unnamed;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty;

import java.util.Set;

public final class FeatureConfigStore implements NetworkInterceptionConfig {
    /**
     * Index 0 is keyword sanitization, 1 the keyword set, 2 network spans and 3 native
     * interception; every accessor below hardcodes one of these indices.
     */
    public static final PropertyHandle[] properties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(FeatureConfigStore.class, "keywordSanitizationFeatureEnabled", "getKeywordSanitizationFeatureEnabled()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(FeatureConfigStore.class, "iBGSanitizationKeywords", "getIBGSanitizationKeywords()Ljava/util/Set;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(FeatureConfigStore.class, "networkSpansFeatureEnabled", "getNetworkSpansFeatureEnabled()Z", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(FeatureConfigStore.class, "cpNativeInterceptionFeatureEnabled", "getCpNativeInterceptionFeatureEnabled()Z", 0))};

    public final Settings featureGate;

    /**
     * Invoked on each query and cast to Boolean, so it must yield a non-null Boolean.
     */
    public final DisplayProvider skipCondition;

    public final PreferencesProperty keywordSanitizationFeatureEnabled;

    public final PreferencesProperty iBGSanitizationKeywords;

    public final PreferencesProperty networkSpansFeatureEnabled;

    public final PreferencesProperty cpNativeInterceptionFeatureEnabled;

    public FeatureConfigStore(Settings featureGate, ConfigRecord preferences, DisplayProvider skipCondition) {
        this.featureGate = featureGate;
        this.skipCondition = skipCondition;
        // The second argument of each property call is the same value reset() later restores for
        // that entry.
        this.keywordSanitizationFeatureEnabled = preferences.property("IS_KW_SANITIZATION_FEATURE_ENABLED", Boolean.TRUE);
        this.iBGSanitizationKeywords = preferences.property("SANITIZATION_KEYWORDS", SanitizationDefaults.defaultKeywords());
        this.networkSpansFeatureEnabled = preferences.property("network_spans_enabled", Boolean.FALSE);
        this.cpNativeInterceptionFeatureEnabled = preferences.property("cp_native_interception_enabled", Boolean.TRUE);
    }

    // The skip condition is always evaluated; the given flag only overrides it.
    public final boolean isFeatureAllowed(boolean z) {
        // Gate off gives false. Gate on with the skip condition false gives true whatever z is.
        // Gate on with the skip condition true gives z.
        return isFeatureEnabled() && (!((Boolean) this.skipCondition.invoke()).booleanValue() || z);
    }

    public final boolean isFeatureEnabled() {
        return this.featureGate.isNetworkFeatureEnabled();
    }

    @Override
    public void setKeywordSanitizationFeatureEnabled(boolean z) {
        this.keywordSanitizationFeatureEnabled.setValue(this, properties[0], Boolean.valueOf(z));
    }

    @Override
    public boolean isKeywordSanitizationEnabled() {
        // Needs both the gate's sanitization availability and the stored flag, which defaults to
        // true.
        return this.featureGate.isSanitizationAvailable() && getKeywordSanitizationFeatureEnabled();
    }

    @Override
    public void setIBGSanitizationKeywords(Set value) {
        this.iBGSanitizationKeywords.setValue(this, properties[1], value);
    }

    @Override
    public void setCpNativeInterceptionFeatureEnabled(boolean z) {
        this.cpNativeInterceptionFeatureEnabled.setValue(this, properties[3], Boolean.valueOf(z));
    }

    @Override
    public boolean isNetworkSpansEnabled() {
        // With the skip condition true, spans need both the native interception flag and the spans
        // flag. With it false, the gate alone decides.
        return isFeatureAllowed(getCpNativeInterceptionFeatureEnabled() && getNetworkSpansFeatureEnabled());
    }

    @Override
    public boolean isCpNativeInterceptionEnabled() {
        // Example: gate on, skip condition true and stored flag false gives false; storing true
        // turns it on.
        return isFeatureAllowed(getCpNativeInterceptionFeatureEnabled());
    }

    @Override
    public void resetSanitizationKeywords() {
        // Takes a fresh value from SanitizationDefaults, the same source the constructor uses for
        // the default.
        setIBGSanitizationKeywords(SanitizationDefaults.defaultKeywords());
    }

    @Override
    public Set getIBGSanitizationKeywords() {
        // Unchecked cast: whatever Set was last stored through setIBGSanitizationKeywords comes
        // back here.
        return (Set) this.iBGSanitizationKeywords.getValue(this, properties[1]);
    }

    public void resetKeywordSanitization() {
        setKeywordSanitizationFeatureEnabled(true);
        resetSanitizationKeywords();
    }

    @Override
    public void reset() {
        // Restores keyword sanitization on with default keywords, spans off and native
        // interception on, matching the constructor's defaults.
        resetKeywordSanitization();
        setNetworkSpansFeatureEnabled(false);
        setCpNativeInterceptionFeatureEnabled(true);
    }

    @Override
    public void setNetworkSpansFeatureEnabled(boolean z) {
        this.networkSpansFeatureEnabled.setValue(this, properties[2], Boolean.valueOf(z));
    }

    public boolean getCpNativeInterceptionFeatureEnabled() {
        // The cast and unboxing throw if getValue returns null or a non-Boolean.
        return ((Boolean) this.cpNativeInterceptionFeatureEnabled.getValue(this, properties[3])).booleanValue();
    }

    public boolean getNetworkSpansFeatureEnabled() {
        return ((Boolean) this.networkSpansFeatureEnabled.getValue(this, properties[2])).booleanValue();
    }

    public boolean getKeywordSanitizationFeatureEnabled() {
        return ((Boolean) this.keywordSanitizationFeatureEnabled.getValue(this, properties[0])).booleanValue();
    }
}
