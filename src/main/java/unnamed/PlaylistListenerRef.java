package unnamed;

/**
 * What a playlist card holder reaches through its adapter: the card actions, and the playing
 * state shown on the active playlist card.
 */
public interface PlaylistListenerRef extends PlaylistActions {
    boolean isActive();

    void setActive(boolean active);
}
