/*
 * Persists one flag, whether the SDK was last left enabled, in a private SharedPreferences file.
 * The preferences object and its editor are each created lazily on first use. The editor's
 * initializer obtains the preferences through preferencesOf, so the file is always opened before
 * the editor exists.
 */
package ai.belmetor.library.settings;

import android.content.Context;
import android.content.SharedPreferences;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;


public final class MinimalSettings {
    public static final Companion companion = new Companion(null);

    private final Context context;
    /**
     * A single editor is created and reused for every write, and each write ends in apply.
     */
    private final Lazy editorLazy;

    private final Lazy preferencesLazy;

    public static final SharedPreferences preferencesOf(MinimalSettings minimalSettings) {
        return minimalSettings.preferences();
    }

    public static final Context contextOf(MinimalSettings minimalSettings) {
        return minimalSettings.context;
    }

    private SharedPreferences preferences() {
        Object value = preferencesLazy.getValue();
        return (SharedPreferences) value;
    }

    private SharedPreferences.Editor editor() {
        Object value = editorLazy.getValue();
        return (SharedPreferences.Editor) value;
    }

    public MinimalSettings(Context context) {
        this.context = context;
        final class PreferencesInitializer extends Lambda implements Function0 {
            public PreferencesInitializer() {
                super(0);
            }

            @Override
            public final SharedPreferences invoke() {
                return contextOf(MinimalSettings.this).getSharedPreferences("instabug_minimal", 0);
            }
        }
        // Kotlin's lazy defaults to synchronized mode, so each initializer runs at most once even
        // under concurrent first access.
        preferencesLazy = LazyKt.lazy(new PreferencesInitializer());
        final class EditorInitializer extends Lambda implements Function0 {
            public EditorInitializer() {
                super(0);
            }

            @Override
            public final SharedPreferences.Editor invoke() {
                return preferencesOf(MinimalSettings.this).edit();
            }
        }
        editorLazy = LazyKt.lazy(new EditorInitializer());
    }

    /**
     * apply makes the new value visible to isLastStateEnabled at once, but the disk write happens
     * asynchronously.
     */
    public final void setLastStateEnabled(boolean enabled) {
        editor().putBoolean("sdk_last_state_enabled", enabled).apply();
    }

    public final boolean isLastStateEnabled() {
        // Defaults to true when nothing has been stored yet, so the first read before any write
        // reports enabled.
        return preferences().getBoolean("sdk_last_state_enabled", true);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
