/*
 * Turns inputs into provided items and keeps holders for them across updates. updateState reuses
 * the current holder when it still fits the new item, and otherwise createState builds one. There
 * are three holder kinds: a dynamic one over a value state, a static one over a plain value, and a
 * provider delegate over a transform function.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class LoadStrategy extends ValueSource {
    public abstract ProvidedItem createRequest(Object obj);

    public LoadStrategy(Function0 instantiator) {
        super(instantiator, null);
    }

    public final ProvidedItem buildRequest(Object input) {
        return createRequest(input);
    }

    /**
     * Same as buildRequest, but calls consume() on the created item before returning it.
     */
    public final ProvidedItem buildRequestNoCache(Object input) {
        return createRequest(input).consume();
    }

    // Reuses the current holder when it still matches the provided value, else creates a new one.
    @Override
    public HeldValue updateState(ProvidedItem value, HeldValue current) {
        HeldValue reused = null;
        if (current instanceof DynamicHeldValue) {
            // For a cacheable item, the dynamic holder is kept and its state takes the new value.
            // A non-cacheable item gets a new holder.
            if (value.isCacheable()) {
                DynamicHeldValue dynamicValue = (DynamicHeldValue) current;
                reused = dynamicValue;
                dynamicValue.getState().setValue(value.getValue());
            }
        } else if (current instanceof StaticHeldValue) {
            if (value.isAvailable()) {
                Object newValue = value.getValue();
                StaticHeldValue staticValue = (StaticHeldValue) current;
                // A static holder survives only while the item is available and its value equals
                // the held one, with null matching null. For example, held 5 and new 5 reuses it,
                // and new 6 rebuilds it.
                if (Intrinsics.areEqual(newValue, staticValue.getValue())) {
                    reused = staticValue;
                }
            }
        } else if (current instanceof ProviderDelegate) {
            Function1 transform = value.getTransform();
            ProviderDelegate providerDelegate = (ProviderDelegate) current;
            // This is a reference comparison, so a new function instance with the same behaviour
            // still rebuilds the delegate.
            if (transform == providerDelegate.getCompute()) {
                reused = providerDelegate;
            }
        }
        if (reused == null) {
            return createState(value);
        }
        return reused;
    }

    public final HeldValue createState(ProvidedItem providedValue) {
        // A cacheable item uses its own value state when it has one. Otherwise a new state is
        // built from the fallback value, with the structural policy when the item gives none.
        if (providedValue.isCacheable()) {
            ValueState valueState = providedValue.getValueState();
            if (valueState == null) {
                Object fallbackValue = providedValue.getFallbackValue();
                EqualityPolicy policy = providedValue.getType();
                valueState = StateFactory.providesLocal(fallbackValue, policy == null ? StateFactory.structuralEqualPolicy() : policy);
            }
            return new DynamicHeldValue(valueState);
        } else if (providedValue.getTransform() != null) {
            return new ProviderDelegate(providedValue.getTransform());
        } else {
            if (providedValue.getValueState() != null) {
                return new DynamicHeldValue(providedValue.getValueState());
            }
            return new StaticHeldValue(providedValue.getValue());
        }
    }
}
