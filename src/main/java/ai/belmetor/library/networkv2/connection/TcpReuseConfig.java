/*
 * Holds whether TCP connection reuse is enabled, as a PercentageFeature kept in a
 * ReadWriteProperty store that is a core preference by default. applyConfigs resolves the stored
 * feature against the server value and writes it back. isEnabled and isReuseEnabled read a lazily
 * cached flag that defaults to true when no feature is stored.
 */
package ai.belmetor.library.networkv2.connection;

import ai.belmetor.library.featuresflags.configs.ConfigsHandler;
import ai.belmetor.library.internal.sharedpreferences.CorePrefPropertyKt;
import ai.belmetor.library.percentagefeatures.PercentageFeature;
import ai.belmetor.library.percentagefeatures.PercentageFeatureExtKt;

import org.json.JSONObject;

import kotlin.properties.ReadWriteProperty;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class TcpReuseConfig implements ConfigsHandler {

    private final ReadWriteProperty configStore;
    /**
     * Computed once on first read, so configs applied afterwards do not change the answer for this
     * instance.
     */
    private final Lazy reuseEnabled;

    public TcpReuseConfig(ReadWriteProperty store) {
        configStore = store;
        reuseEnabled = LazyKt.lazy(new Function0() {
            @Override
            public Object invoke() {
                PercentageFeature it;
                boolean enabled;
                it = TcpReuseConfig.this.getConfig();
                enabled = true;
                if (it != null) {
                    enabled = it.isEnabled();
                }
                return Boolean.valueOf(enabled);
            }
        });
    }

    public final boolean isEnabled() {
        return (Boolean) reuseEnabled.getValue();
    }

    private final PercentageFeature getConfig() {
        return (PercentageFeature)configStore.getValue(this, delegatedProperties[0]);
    }

    private final void setConfig(PercentageFeature value) {
        configStore.setValue(this, delegatedProperties[0], value);
    }

    @Override
    public void applyConfigs(JSONObject jsonObject) {
        // A missing key is treated as 1.0.
        double beFeatureValue = jsonObject.optDouble("exp_an_tcp_connection_reuse", 1.0);
        PercentageFeature it;
        it = getConfig();
        // With no stored feature, nothing is resolved and null is written back to the store.
        if (it != null) {
            PercentageFeatureExtKt.resolvePercentages(it, beFeatureValue);
        } else {
            it = null;
        }

        setConfig(it);
    }

    @Override
    public void reset() {
        ConfigsHandler.DefaultImpls.reset(this);
    }

    public final boolean isReuseEnabled() {
        return (boolean)reuseEnabled.getValue();
    }

    /**
     * Property metadata passed to the store's getValue and setValue, identifying the delegated
     * config property.
     */
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(TcpReuseConfig.class, "config", "getConfig()Lai/belmetor/library/percentagefeatures/PercentageFeature;", 0))};

    private static ReadWriteProperty createDefaultStore() {
        final PercentageFeature feature = new PercentageFeature();
        feature.setBeValue(1.0);
        // The default feature starts with a server value of 1.0 and is kept under the
        // tcp_connection_reuse preference key.
        return CorePrefPropertyKt.corePercentagePref("tcp_connection_reuse", feature);
    }

    // bit 0 of defaults set: the store argument is replaced by the default preference
    public TcpReuseConfig(ReadWriteProperty store, int defaults, DefaultConstructorMarker marker) {
        // When bit 0 is clear, the given store is used as is.
        this((defaults & 1) != 0 ? createDefaultStore() : store);
    }
}
