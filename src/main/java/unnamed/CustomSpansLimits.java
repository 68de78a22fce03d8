/*
 * Holds four custom-spans settings backed by preferences: a feature flag and the request, store
 * and name-length limits. They are created from a ConfigRecord with the defaults true, 100, 1000
 * and 150. Each read or write passes a KProperty from delegatedProperties to the
 * PreferencesProperty. The array index must match the field: 0 is the feature flag, 1 the request
 * limit, 2 the store limit and 3 the name length. The "applied" getters pass the stored value
 * through the LimitConstraintApplier before returning it.
 */
package unnamed;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KProperty;
import androidx.annotation.NonNull;

import ai.belmetor.library.internal.sharedpreferences.PreferencesProperty;
import ai.belmetor.library.util.LimitConstraintApplier;

public final class CustomSpansLimits implements LimitsProvider {
    /**
     * Filled once in the static initializer below. A wrong index here would hand a property the
     * descriptor of another setting.
     */
    public static final KProperty[] delegatedProperties;
    public final Settings settings;
    public final LimitConstraintApplier limitApplier;
    public final PreferencesProperty featureEnabledPref;
    public final PreferencesProperty requestLimitPref;
    public final PreferencesProperty storeLimitPref;
    public final PreferencesProperty nameLengthPref;

    public CustomSpansLimits(@NonNull Settings settings,
                             @NonNull LimitConstraintApplier limitApplier,
                             @NonNull ConfigRecord configRecord) {

        // The constructor fails at once on a null argument, before any preference is created.
        java.util.Objects.requireNonNull(settings);
        java.util.Objects.requireNonNull(limitApplier);
        java.util.Objects.requireNonNull(configRecord);

        this.settings=settings;
        this.limitApplier=limitApplier;
        // Each key is paired with its default value; the numeric defaults must stay in step with
        // the values that reset writes.
        this.featureEnabledPref  = configRecord.preference("key_custom_spans_feature_enabled",
                Boolean.TRUE);
        this.requestLimitPref = configRecord.preference("key_custom_spans_request_limit",
                100);
        this.storeLimitPref   = configRecord.preference("key_custom_spans_store_limit",
                1000);
        this.nameLengthPref   = configRecord.preference("key_custom_spans_name_length_limit",
                150);
    }


    @Override
    public void setFeatureEnabled(boolean enabled) {
        this.featureEnabledPref.setValue(this, delegatedProperties[0], enabled);
    }

    @Override
    public void saveRequestLimit(int requestLimit) {
        this.setRequestLimit(requestLimit);
    }

    @Override
    public void saveStoreLimit(int storeLimit) {
        this.setStoreLimit(storeLimit);
    }

    @Override
    public int getAppliedRequestLimit() {
        // The stored value goes through applyConstraints, so the result can differ from what
        // saveRequestLimit wrote.
        return this.limitApplier.applyConstraints(this.getRequestLimit());
    }

    @Override
    public int getAppliedStoreLimit() {
        return this.limitApplier.applyConstraints(this.getStoreLimit());
    }

    @Override
    public void reset() {
        // Only the three numeric limits go back to their defaults; the feature flag keeps its
        // current value.
        this.setRequestLimit(100);
        this.setStoreLimit(1000);
        this.setNameLengthLimit(150);
    }

    @Override
    public void setNameLengthLimit(int nameLengthLimit) {
        this.nameLengthPref.setValue(this, delegatedProperties[3], nameLengthLimit);
    }

    public final void setRequestLimit(int limit) {
        this.requestLimitPref.setValue(this, delegatedProperties[1], limit);
    }

    public final int getRequestLimit() {
        // The delegate returns an Object, so it is cast to Number and narrowed with intValue.
        return ((Number) this.requestLimitPref.getValue(this, delegatedProperties[1])).intValue();
    }

    public final void setStoreLimit(int limit) {
        this.storeLimitPref.setValue(this, delegatedProperties[2], limit);
    }

    public final int getStoreLimit() {
        return ((Number) this.storeLimitPref.getValue(this, delegatedProperties[2])).intValue();
    }

    static {
        // The array order fixes the indices used by every getter and setter above. Reordering
        // these lines would change which descriptor each preference receives.
        KProperty[] properties = new KProperty[4];
        Class owner = CustomSpansLimits.class;
        properties[0] = Bindings.property(new MutablePropertyReference1Impl(owner, "featureEnabled", "getFeatureEnabled()Z", 0));
        properties[1] = Bindings.property(new MutablePropertyReference1Impl(owner, "requestLimitPref", "getRequestLimitPref()I", 0));
        properties[2] = Bindings.property(new MutablePropertyReference1Impl(owner, "storeLimitPref", "getStoreLimitPref()I", 0));
        properties[3] = Bindings.property(new MutablePropertyReference1Impl(owner, "nameLengthLimit", "getNameLengthLimit()I", 0));
        delegatedProperties = properties;
    }
}
