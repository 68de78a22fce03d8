package unnamed;

import ai.belmetor.library.Belmetor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The backend ids of sent frustrating-experience reports ("token_" + internal id) and the external
 * ids still to be set on them ("external_" + internal id).
 */
public final class ExternalIdStore {
    private static ExternalIdStore instance;
    private final SharedPreferences preferences;

    private ExternalIdStore(Context context) {
        preferences = context.getSharedPreferences("belmetor_frustrating_experiences", Context.MODE_PRIVATE);
    }

    public static synchronized ExternalIdStore getInstance() {
        if (instance == null) {
            instance = new ExternalIdStore(Belmetor.getApplicationContext());
        }
        return instance;
    }

    public void setToken(long internalId, String token) {
        preferences.edit().putString("token_" + internalId, token).commit();
    }

    // False while no report of that experience has been sent.
    public synchronized boolean setExternalId(long internalId, String externalId) {
        if (!preferences.contains("token_" + internalId)) {
            return false;
        }
        preferences.edit().putString("external_" + internalId, externalId).commit();
        return true;
    }

    // Token of each sent report -> the external id to set on it.
    public synchronized Map<String, String> pending() {
        Map<String, String> pending = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith("external_")) {
                String id = entry.getKey().substring("external_".length());
                pending.put(preferences.getString("token_" + id, null), String.valueOf(entry.getValue()));
            }
        }
        return pending;
    }

    public synchronized void remove(String token) {
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (token.equals(entry.getValue())) {
                String id = entry.getKey().substring("token_".length());
                preferences.edit().remove("token_" + id).remove("external_" + id).commit();
            }
        }
    }
}
