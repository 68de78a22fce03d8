/*
 * Describes one tracked screen: its names, id, visibility, and times of activation and user
 * definition.
 */
package ai.belmetor.library.tracking;

public interface ScreenInfo {
    void activate();

    void deactivate();

    void defineByUser();

    long getActivationTime();

    String getFullName();

    int getId();

    String getSimpleName();

    long getUserDefinitionTime();

    boolean isActive();

    boolean isVisible();
}
