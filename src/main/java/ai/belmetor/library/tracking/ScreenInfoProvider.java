package ai.belmetor.library.tracking;

/**
 * Names the screen currently in front, given the root of the tracked screens.
 */
public interface ScreenInfoProvider {
    String resolveName(NodeContainer rootNode);
}
