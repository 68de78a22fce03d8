package ai.belmetor.library.util.overairversion;

/**
 * Handles the app's over-the-air version, which it reads through the given provider.
 */
public final class OnAirVersionHandler {
    private final OnAirVersionProvider provider;

    public OnAirVersionHandler(OnAirVersionProvider provider) {
        this.provider = provider;
    }
}
