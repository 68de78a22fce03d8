package ai.belmetor.library.model.v3Session;

/**
 * How a session relates to the one before it: the first foreground session of a stitched run
 * leads it, later ones are stitched to it, and sessions started in the background stand alone.
 */
public enum StitchingState {
    SESSION_LEAD,
    STITCHED,
    BACKGROUND_SESSION
}
