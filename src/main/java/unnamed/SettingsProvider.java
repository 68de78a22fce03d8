package unnamed;

/**
 * Supplies the ANR settings handler behind CaptureManager.settingsLazy.
 */
public final class SettingsProvider extends iq3 implements wt2 {
    public static final SettingsProvider SETTINGS_PROVIDER = new SettingsProvider();

    public SettingsProvider() {
        super(0);
    }

    @Override
    public final AnrSettingsHandler invoke() {
        return AnrServiceLocator.settingsHandlerProvider.get();
    }
}
