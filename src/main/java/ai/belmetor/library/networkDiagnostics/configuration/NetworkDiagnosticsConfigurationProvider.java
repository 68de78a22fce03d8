/*
 * Exposes the diagnostics on/off flag as a preference-backed property. corePref supplies a
 * read-write delegate keyed by "network_diagnostics_callback" that reads true until a value is
 * written, and both accessors route through it.
 */
package ai.belmetor.library.networkDiagnostics.configuration;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KProperty;
import ai.belmetor.library.internal.sharedpreferences.CorePrefPropertyKt;

import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;

public final class NetworkDiagnosticsConfigurationProvider implements NetworkDiagnosticsConfiguration {
    private final ReadWriteProperty networkDiagnosticsEnabledDelegate = CorePrefPropertyKt.corePref("network_diagnostics_callback", true);
    static final KProperty[] $$delegatedProperties;

    @Override
    public void setNetworkDiagnosticsEnabled(boolean value) {
        this.networkDiagnosticsEnabledDelegate.setValue(this, $$delegatedProperties[0], value);
    }

    @Override
    public boolean isNetworkDiagnosticsEnabled() {
        return (Boolean)this.networkDiagnosticsEnabledDelegate.getValue(this, $$delegatedProperties[0]);
    }

    static {
        // Builds the single property reference passed as the metadata argument to the delegate's
        // getValue and setValue. Both accessors use index 0, and the static initializer fills the
        // array before any instance can call them.
        KProperty[] properties = new KProperty[]{Reflection
                .mutableProperty1(new MutablePropertyReference1Impl(NetworkDiagnosticsConfigurationProvider.class, "networkDiagnosticsEnabled", "getNetworkDiagnosticsEnabled()Z", 0))
        };
        $$delegatedProperties = properties;
    }
}
