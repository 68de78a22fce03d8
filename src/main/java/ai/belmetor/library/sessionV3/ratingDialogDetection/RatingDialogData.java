/*
 * Holds the measurements of one completed rating dialog in microseconds, as the manager fills
 * them: the wall-clock end time, how long the dialog was shown and, optionally, how long the
 * keyboard was visible. The values cannot change after construction. Equality and hashing cover
 * all three fields.
 */
package ai.belmetor.library.sessionV3.ratingDialogDetection;

import kotlin.jvm.internal.Intrinsics;

public final class RatingDialogData {
    private final long endTimeStampMicros;
    private final long dialogDurationMicros;
    /**
     * Nullable: null means no keyboard time was measured, and the mapper then leaves this field
     * out.
     */
    private final Long keyboardDurationMicros;

    public RatingDialogData(long endTimeStampMicros, long dialogDurationMicros, Long keyboardDurationMicros) {
        this.endTimeStampMicros = endTimeStampMicros;
        this.dialogDurationMicros = dialogDurationMicros;
        this.keyboardDurationMicros = keyboardDurationMicros;
    }

    public long getDialogDurationMicros() {
        return dialogDurationMicros;
    }

    public long getEndTimeStampMicros() {
        return endTimeStampMicros;
    }

    public Long getKeyboardDurationMicros() {
        return keyboardDurationMicros;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RatingDialogData)) {
            return false;
        }
        RatingDialogData data = (RatingDialogData) other;
        if (endTimeStampMicros != data.endTimeStampMicros) {
            return false;
        }
        if (dialogDurationMicros != data.dialogDurationMicros) {
            return false;
        }
        // Null-aware comparison of the boxed values, so two nulls are equal and null never equals
        // 0.
        if (!Intrinsics.areEqual(keyboardDurationMicros, data.keyboardDurationMicros)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with the factor 31; a null keyboard duration adds
        // 0, so objects that are equal always hash alike.
        int result = (Long.hashCode(endTimeStampMicros) * 31 + Long.hashCode(dialogDurationMicros)) * 31;
        Long keyboardDuration = this.keyboardDurationMicros;
        return result + (keyboardDuration == null ? 0 : keyboardDuration.hashCode());
    }

    @Override
    public String toString() {
        return "RatingDialogData(endTimeStampMicros=" + endTimeStampMicros + ", dialogDurationMicros=" + dialogDurationMicros
                + ", keyboardDurationMicros=" + keyboardDurationMicros + ")";
    }
}
