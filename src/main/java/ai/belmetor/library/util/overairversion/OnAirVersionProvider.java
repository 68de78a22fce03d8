package ai.belmetor.library.util.overairversion;

/**
 * Source of the app's over-the-air version, read by {@link OnAirVersionHandler}.
 */
public final class OnAirVersionProvider {
}
