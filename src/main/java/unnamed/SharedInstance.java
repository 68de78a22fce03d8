/*
 * Single eagerly created SettingsSource, shared through the INSTANCE field.
 */
package unnamed;

public final class SharedInstance implements SettingsSource {
    public static final SharedInstance INSTANCE = new SharedInstance();
}
