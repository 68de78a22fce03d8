package ai.belmetor.library.util.debug;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/** Detects whether the app is in debug mode using system properties. */
public final class DebugUtilsImpl implements DebugUtils {
    public static final String DEBUG_PROPERTY = "debug.belmetor.app";
    public static final String DEBUG_PROPERTY_LEGACY = "debug.instabug.apm.app";
    private final Context context;
    private final SystemPropertyProvider systemPropertyProvider;

    /**
     * Creates {@link DebugUtilsImpl}.
     * @param context application context
     */
    public DebugUtilsImpl(Context context) {
        // The default constructor reads properties through reflection; the two-argument form lets
        // another provider be supplied.
        this(context, new ReflectionSystemPropertyProvider());
    }

    /**
     * Creates {@link DebugUtilsImpl}.
     * @param context application context
     * @param systemPropertyProvider system property provider
     */
    public DebugUtilsImpl(Context context, SystemPropertyProvider systemPropertyProvider) {
        this.context = context;

        this.systemPropertyProvider = systemPropertyProvider;
    }

    /**
     * Indicates whether the app is in debug mode.
     * @return {@code true} if the app's package name matches one of the debug properties, {@code false} otherwise
     */
    @Override
    public boolean isInDebugMode() {
        // A null context gives an empty package name, and the check below then returns false
        // whatever the properties hold.
        String packageName = (context != null) ? context.getApplicationContext().getPackageName() : "";
        String debugProcess = systemPropertyProvider.getProperty(DEBUG_PROPERTY);
        String debugProcessLegacy = systemPropertyProvider.getProperty(DEBUG_PROPERTY_LEGACY);

        // The empty check keeps a missing context from matching. Either the current or the legacy
        // property may name the package to enable debug mode.
        return !packageName.isEmpty()
                && (Intrinsics.areEqual(packageName, debugProcess) || Intrinsics.areEqual(packageName, debugProcessLegacy));
    }

    public static final Companion Constants = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
