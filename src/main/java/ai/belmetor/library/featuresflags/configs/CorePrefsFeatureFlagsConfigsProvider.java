/*
 * Stores the feature-flag mode, store limit and character limit as three integer preferences under
 * the keys "mode", "limit" and "char_limit", with defaults 2, 200 and 70. Each getter and setter
 * goes through its own preference delegate and passes the matching property descriptor from the
 * shared static array.
 */
package ai.belmetor.library.featuresflags.configs;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KProperty;
import ai.belmetor.library.internal.sharedpreferences.CorePrefPropertyKt;

import kotlin.properties.ReadWriteProperty;
public final class CorePrefsFeatureFlagsConfigsProvider implements FeatureFlagsConfigsProvider {
    /**
     * These defaults must match the fallbacks FeatureFlagsConfigsUpdater uses when the response
     * omits a value, so an unset preference and a missing key mean the same thing.
     */
    private final ReadWriteProperty modePref = CorePrefPropertyKt.corePref("mode", 2);
    private final ReadWriteProperty storeLimitPref = CorePrefPropertyKt.corePref("limit", 200);
    private final ReadWriteProperty charLimitPref = CorePrefPropertyKt.corePref("char_limit", 70);
    /**
     * Index order is fixed as 0 mode, 1 storeLimit, 2 charLimit, and each accessor must pass the
     * descriptor at its own index.
     */
    static final KProperty[] properties = {
        Reflection.mutableProperty1(
            new MutablePropertyReference1Impl(CorePrefsFeatureFlagsConfigsProvider.class, "mode", "getMode()I", 0)
        ), Reflection.mutableProperty1(
            new MutablePropertyReference1Impl(CorePrefsFeatureFlagsConfigsProvider.class, "storeLimit", "getStoreLimit()I", 0)
        ), Reflection.mutableProperty1(
            new MutablePropertyReference1Impl(CorePrefsFeatureFlagsConfigsProvider.class, "charLimit", "getCharLimit()I", 0)
        )
    };

    @Override
    public int getCharLimit() {
        // The delegate returns Object, so the value is read as a Number and narrowed to int.
        return ((Number) charLimitPref.getValue(this, properties[2])).intValue();
    }

    @Override
    public int getMode() {
        return ((Number) modePref.getValue(this, properties[0])).intValue();
    }

    @Override
    public int getStoreLimit() {
        return ((Number) storeLimitPref.getValue(this, properties[1])).intValue();
    }

    @Override
    public void setCharLimit(int i) {
        charLimitPref.setValue(this, properties[2], Integer.valueOf(i));
    }

    @Override
    public void setMode(int i) {
        modePref.setValue(this, properties[0], Integer.valueOf(i));
    }

    @Override
    public void setStoreLimit(int i) {
        storeLimitPref.setValue(this, properties[1], Integer.valueOf(i));
    }
}
