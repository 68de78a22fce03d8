/*
 * Keeps app-flows settings in preference-backed properties, each created with a key and a default
 * and accessed through its KProperty entry in PROPERTIES. The flows count as enabled only when
 * both the Settings object and the stored feature flag are on. Request and store limits are stored
 * raw and passed through the LimitConstraintApplier when read, while the attributes store limit
 * and the idling threshold are returned as stored. reset clears every stored property.
 */
package unnamed;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KProperty;
import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty;
import ai.belmetor.library.util.LimitConstraintApplier;

public final class FlowsConfig implements FlowsConfigProvider {
    /**
     * Indexed by position: 0 request limit, 1 store limit, 2 feature flag, 3 attributes flag, 4
     * attributes store limit, 5 idling threshold. Each accessor must pass its matching entry.
     */
    public static final KProperty[] PROPERTIES;
    public final Settings config;
    public final LimitConstraintApplier limitApplier;
    public final PreferencesProperty featureEnabledProp;
    public final PreferencesProperty attributesEnabledProp;
    public final PreferencesProperty requestLimitProp;
    public final PreferencesProperty storeLimitProp;
    public final PreferencesProperty attributesStoreLimitProp;
    public final PreferencesProperty idlingThresholdProp;

    public FlowsConfig(Settings config, LimitConstraintApplier limitApplier, PreferencesStore preferences) {
        this.config = config;
        this.limitApplier = limitApplier;
        // Defaults are feature off, attributes on, request limit 200, store limit 1000, attributes
        // store limit 5 and idling threshold 60000.
        this.featureEnabledProp = preferences.createProperty("key_app_flows_feature_enabled", Boolean.FALSE);
        this.attributesEnabledProp = preferences.createProperty("key_app_flow_attributes_enabled", Boolean.TRUE);
        this.requestLimitProp = preferences.createProperty("key_app_flows_request_limit", 200);
        this.storeLimitProp = preferences.createProperty("key_app_flows_store_limit", 1000);
        this.attributesStoreLimitProp = preferences.createProperty("key_app_flow_attributes_store_limit", 5);
        this.idlingThresholdProp = preferences.createProperty("key_app_flows_idling_time_threshold_ms", 60000);
    }

    /**
     * Raw stored value. getRequestLimit and getStoreLimit pass it through limitApplier before use.
     */
    public final int rawRequestLimit() {
        return ((Number)this.requestLimitProp.getValue(this, PROPERTIES[0])).intValue();
    }

    public final int rawStoreLimit() {
        return ((Number)this.storeLimitProp.getValue(this, PROPERTIES[1])).intValue();
    }

    public final void writeRequestLimit(int value) {
        // Writes the value without constraints; limitApplier acts only when getRequestLimit reads
        // it.
        this.requestLimitProp.setValue(this, PROPERTIES[0], value);
    }

    public final void writeStoreLimit(int value) {
        this.storeLimitProp.setValue(this, PROPERTIES[1], value);
    }

    @Override
    public boolean isEnabled() {
        // Short-circuits, so the stored flag is read only when config reports enabled.
        return this.config.isEnabled() && this.isFeatureEnabled();
    }

    @Override
    public boolean isFeatureEnabled() {
        // Reads featureEnabled, default false; setFeatureEnabled writes it.
        return (Boolean)this.featureEnabledProp.getValue(this, PROPERTIES[2]);
    }

    @Override
    public void setFeatureEnabled(boolean enabled) {
        this.featureEnabledProp.setValue(this, PROPERTIES[2], enabled);
    }

    @Override
    public int getRequestLimit() {
        // The request limit after limitApplier. setRequestLimit writes the raw value.
        return this.limitApplier.applyConstraints(this.rawRequestLimit());
    }

    @Override
    public int getStoreLimit() {
        // The store limit after limitApplier. setStoreLimit writes the raw value.
        return this.limitApplier.applyConstraints(this.rawStoreLimit());
    }

    @Override
    public boolean isAttributesEnabled() {
        // Reads attributesEnabled, default true; setAttributesEnabled writes it.
        return (Boolean)this.attributesEnabledProp.getValue(this, PROPERTIES[3]);
    }

    @Override
    public void setAttributesEnabled(boolean enabled) {
        this.attributesEnabledProp.setValue(this, PROPERTIES[3], enabled);
    }

    @Override
    public int getAttributesStoreLimit() {
        // The attributes store limit is returned without limitApplier, unlike getRequestLimit and
        // getStoreLimit.
        return ((Number)this.attributesStoreLimitProp.getValue(this, PROPERTIES[4])).intValue();
    }

    @Override
    public void setAttributesStoreLimit(int value) {
        this.attributesStoreLimitProp.setValue(this, PROPERTIES[4], value);
    }

    @Override
    public int getIdlingTimeThresholdMs() {
        // Read as a Number and narrowed to int, like the other integer properties, with no
        // constraint applied.
        return ((Number)this.idlingThresholdProp.getValue(this, PROPERTIES[5])).intValue();
    }

    @Override
    public void setIdlingTimeThresholdMs(int timeS) {
        // Stored as given under the idling threshold key (default 60000); getIdlingTimeThresholdMs reads it back.
        this.idlingThresholdProp.setValue(this, PROPERTIES[5], timeS);
    }

    @Override
    public void setRequestLimit(int value) {
        // The public setter goes through the same raw write used inside the class.
        this.writeRequestLimit(value);
    }

    @Override
    public void setStoreLimit(int value) {
        this.writeStoreLimit(value);
    }

    @Override
    public void reset() {
        // Clears all six properties and leaves config and limitApplier untouched.
        this.featureEnabledProp.clear();
        this.attributesEnabledProp.clear();
        this.requestLimitProp.clear();
        this.storeLimitProp.clear();
        this.attributesStoreLimitProp.clear();
        this.idlingThresholdProp.clear();
    }

    static {
        // Each reference names a property and its getter signature. The array order fixes the
        // indexes the accessors use.
        PROPERTIES = new KProperty[]{ClassNameHelper.toBinding(new MutablePropertyReference1Impl(FlowsConfig.class, "_requestLimit", "get_requestLimit()I", 0)), ClassNameHelper.toBinding(new MutablePropertyReference1Impl(FlowsConfig.class, "_storeLimit", "get_storeLimit()I", 0)), ClassNameHelper.toBinding(new MutablePropertyReference1Impl(FlowsConfig.class, "featureEnabled", "getFeatureEnabled()Z", 0)), ClassNameHelper.toBinding(new MutablePropertyReference1Impl(FlowsConfig.class, "attributesEnabled", "getAttributesEnabled()Z", 0)), ClassNameHelper.toBinding(new MutablePropertyReference1Impl(FlowsConfig.class, "attributesStoreLimit", "getAttributesStoreLimit()I", 0)), ClassNameHelper.toBinding(new MutablePropertyReference1Impl(FlowsConfig.class, "idlingTimeThresholdMs", "getIdlingTimeThresholdMs()I", 0))};
    }
}
