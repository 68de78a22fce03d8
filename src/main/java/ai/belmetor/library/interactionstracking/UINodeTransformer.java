package ai.belmetor.library.interactionstracking;

/**
 * Defines a strategy for converting things of type [In] into [IBGUINode]
 * @param <In> the source type to convert
 */
public interface UINodeTransformer<In> {

    /**
     * Returns a node wrapping input. IBGLegacyViewUINode calls it on each child it exposes.
     */
    IBGUINode transform(In input);
}
