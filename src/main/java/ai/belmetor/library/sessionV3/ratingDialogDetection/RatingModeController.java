package ai.belmetor.library.sessionV3.ratingDialogDetection;

/**
 * Tracks the custom store rating API and stamps its mode onto rating dialog detection data.
 */
public interface RatingModeController {
    void markInvoked(long invocationTime);

    /**
     * Returns json with the rating mode added, or json unchanged when there is nothing to add.
     */
    String applyRatingMode(long timestamp, String json);

    void reset();
}
