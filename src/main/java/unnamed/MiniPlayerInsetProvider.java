package unnamed;

/**
 * Exposes the bottom inset taken by the mini player.
 */
public interface MiniPlayerInsetProvider {
    int getMiniPlayerInset();
}
