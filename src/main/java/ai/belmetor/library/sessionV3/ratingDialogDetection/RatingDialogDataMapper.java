/*
 * Serialises rating dialog data to a compact JSON string under the keys etmus, dmus and kdmus for
 * end timestamp, dialog duration and keyboard duration; kdmus is left out when there is no
 * keyboard duration.
 */
package ai.belmetor.library.sessionV3.ratingDialogDetection;

import ai.belmetor.library.map.Mapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps [RatingDialogData] into its JSON representation.
 */
public final class RatingDialogDataMapper implements Mapper<RatingDialogData, String> {
    @Override
    public String map(RatingDialogData ratingDialogData) {
        try {
            JSONObject json = new JSONObject();
            json.put("etmus", ratingDialogData.getEndTimeStampMicros());
            json.put("dmus", ratingDialogData.getDialogDurationMicros());
            Long keyboardDuration = ratingDialogData.getKeyboardDurationMicros();
            if (keyboardDuration != null) {
                json.put("kdmus", keyboardDuration.longValue());
            }
            return json.toString();
        } catch (JSONException exception) {
            // JSONException is checked. Passing it through the generic helper lets map keep the
            // Mapper signature while the original exception propagates unwrapped. The throw here
            // only lets the method end without a return.
            throw rethrowUnchecked(exception);
        }
    }

    // Rethrows a checked exception as it is, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the cast is unchecked and the
        // exception leaves without a throws clause.
        throw (T) thrown;
    }
}
