/*
 * Keeps the diagnostics wrapper as one JSON string in an Android SharedPreferences file opened in
 * private mode. The context supplier is called once, in the constructor. If it yields null, the
 * preferences and editor stay null, so save and clear do nothing while load returns defaults. save
 * and clear both use one editor created up front and call commit, so each write is applied
 * synchronously before returning.
 */
package ai.belmetor.library.networkDiagnostics.caching;

import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsData;
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsWrapper;
import ai.belmetor.library.networkDiagnostics.model.NetworkDiagnosticsWrapperJson;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;

public final class SharedPreferencesNetworkDiagnosticsCache implements NetworkDiagnosticsCache {
    private final Function0 contextProvider;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public SharedPreferencesNetworkDiagnosticsCache(Function0 contextProvider) {
        contextProvider.getClass();
        this.contextProvider = contextProvider;
        Context context = (Context) contextProvider.invoke();
        // Mode 0 is Context.MODE_PRIVATE.
        this.sharedPreferences = context != null ? context.getSharedPreferences("instabug", 0) : null;
        this.editor = this.sharedPreferences != null ? this.sharedPreferences.edit() : null;
    }

    @Override
    public void save(NetworkDiagnosticsWrapper networkDiagnosticsWrapper) {
        networkDiagnosticsWrapper.getClass();
        SharedPreferences.Editor currentEditor = this.editor;
        if (currentEditor != null) {
            // Overwrites any earlier value under the key, and commit's boolean result is not
            // checked.
            SharedPreferences.Editor updatedEditor = currentEditor.putString("network_diagnostics_wrapper", NetworkDiagnosticsWrapperJson.toJson(networkDiagnosticsWrapper));
            if (updatedEditor != null) {
                updatedEditor.commit();
            }
        }

    }

    @Override
    public NetworkDiagnosticsWrapper load() {
        SharedPreferences preferences = this.sharedPreferences;
        if (preferences != null) {
            String jsonObject = preferences.getString("network_diagnostics_wrapper", "");
            if (jsonObject != null) {
                NetworkDiagnosticsWrapper networkDiagnosticsWrapper = NetworkDiagnosticsWrapperJson.fromJson(jsonObject);
                if (networkDiagnosticsWrapper != null) {
                    return networkDiagnosticsWrapper;
                }
            }
        }

        return new NetworkDiagnosticsWrapper(new NetworkDiagnosticsData((Date)null, 0, 0, 7, (DefaultConstructorMarker)null), new NetworkDiagnosticsData((Date)null, 0, 0, 7, (DefaultConstructorMarker)null));
    }

    @Override
    public void clear() {
        SharedPreferences.Editor currentEditor = this.editor;
        if (currentEditor != null) {
            SharedPreferences.Editor updatedEditor = currentEditor.remove("network_diagnostics_wrapper");
            if (updatedEditor != null) {
                updatedEditor.commit();
            }
        }

    }
}
