/*
 * Function0 singleton that serves as CaptureManager's lazy initializer for settings; each invoke
 * fetches the handler from AnrServiceLocator's settings handler provider.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SettingsProvider extends Lambda implements Function0 {
    public static final SettingsProvider SETTINGS_PROVIDER = new SettingsProvider();

    public SettingsProvider() {
        super(0);
    }

    @Override
    public final AnrSettingsHandler invoke() {
        return AnrServiceLocator.settingsHandlerProvider.get();
    }
}
