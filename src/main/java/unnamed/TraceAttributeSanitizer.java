/*
 * Cleans a TraceAttribute before use: sanitizeAttribute trims key and value in place, then returns
 * the attribute if both pass validation, or null if not. Key checks run first and reject a null,
 * empty or over-long key. Value checks reject an empty or over-long value but let a null value
 * through, and each rejection writes one message through the ErrorLogger. Any exception thrown
 * along the way is captured in an Outcome, reported through InstabugCore.reportError and
 * BelmetorSDKLogger, and also yields null.
 */
package unnamed;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.sanitize.Sanitizer;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;
import kotlin.text.StringsKt;

public final class TraceAttributeSanitizer implements Sanitizer {

    public final ErrorLogger logger;
    public final int defaultAttributeValueMaxLengthThrottled;
    public final int defaultAttributeMaxLengthLimit;

    /**
     * keyMaxLength is stored in defaultAttributeValueMaxLengthThrottled and valueMaxLength in
     * defaultAttributeMaxLengthLimit; isKeyValid and isValueValid read them in that pairing.
     */
    public TraceAttributeSanitizer(ErrorLogger errorLogger, int keyMaxLength, int valueMaxLength) {
        this.logger = errorLogger;
        this.defaultAttributeValueMaxLengthThrottled = keyMaxLength;
        this.defaultAttributeMaxLengthLimit = valueMaxLength;
    }

    /**
     * Mutates and returns the same object, leaving a null key or value null, so validation sees
     * the trimmed lengths.
     */
    public final TraceAttribute trimAttribute(TraceAttribute traceAttribute) {
        String key = traceAttribute.getKey();
        traceAttribute.setKey(key != null ? TextExtensions.trim(key).toString() : null);
        String value = traceAttribute.getValue();
        traceAttribute.setValue(value != null ? TextExtensions.trim(value).toString() : null);
        return traceAttribute;
    }

    public final void logMissingKey(TraceAttribute traceAttribute) {
        this.logger.log(StringsKt.replace("Trace attribute wasn't added to \"$s\". Trace attribute key can't be null or empty string.", "$s", traceAttribute.getTraceName(), false));
    }

    public final void logKeyTooLong(TraceAttribute traceAttribute, String str) {
        this.logger.log(StringsKt.replace(StringsKt.replace("Trace attribute \"$s1\" wasn't added to \"$s2\" as it was too long. Please limit attribute key names to 30 characters.", "$s1", str, false), "$s2", traceAttribute.getTraceName(), false));
    }

    public final void logValueTooLong(TraceAttribute traceAttribute) {
        ErrorLogger errorLogger = this.logger;
        String key = traceAttribute.getKey();
        if (key == null) {
            key = "";
        }
        errorLogger.log(StringsKt.replace(StringsKt.replace("Trace attribute \"$s1\" wasn't added to \"$s2\" as its value was too long. Please limit trace attribute values to 60 characters.", "$s1", key, false), "$s2", traceAttribute.getTraceName(), false));
    }

    public final void logEmptyValue(TraceAttribute traceAttribute) {
        ErrorLogger errorLogger = this.logger;
        String key = traceAttribute.getKey();
        if (key == null) {
            key = "";
        }
        errorLogger.log(StringsKt.replace(StringsKt.replace("Trace attribute \"$s1\" wasn't added to \"$s2\". Trace attribute value can't be empty string.", "$s1", key, false), "$s2", traceAttribute.getTraceName(), false));
    }

    public final boolean isKeyValid(TraceAttribute traceAttribute) {
        String key = traceAttribute.getKey();
        // An empty key is folded into null and reported as missing.
        String str = key == null || key.length() == 0 ? null : key;
        if (str != null) {
            // The limit is inclusive: with a limit of 30, a 30-character key passes and a
            // 31-character key is rejected.
            if (str.length() <= this.defaultAttributeValueMaxLengthThrottled) {
                return true;
            }
            logKeyTooLong(traceAttribute, str);
        } else {
            logMissingKey(traceAttribute);
        }
        return false;
    }

    public final boolean isValueValid(TraceAttribute traceAttribute) {
        String value = traceAttribute.getValue();
        // A null value is accepted; only an empty or over-long value fails, with the same
        // inclusive limit.
        if (value != null) {
            if (value.length() == 0) {
                logEmptyValue(traceAttribute);
                return false;
            }
            if (value.length() > this.defaultAttributeMaxLengthLimit) {
                logValueTooLong(traceAttribute);
                return false;
            }
        }
        return true;
    }

    public final boolean isValid(TraceAttribute traceAttribute) {
        // Short-circuits, so a bad key skips the value check and at most one message is logged per
        // attribute.
        return isKeyValid(traceAttribute) && isValueValid(traceAttribute);
    }

    @Override // ai.belmetor.library.sanitize.Sanitizer
    public Object sanitize(Object dataToSanitize) {
        return sanitizeAttribute((TraceAttribute) dataToSanitize);
    }

    public TraceAttribute sanitizeAttribute(TraceAttribute traceAttribute) {
        Object outcome;
        try {
            Outcome.Companion companion = Outcome.COMPANION;
            TraceAttribute trimmedAttribute = trimAttribute(traceAttribute);
            if (!isValid(trimmedAttribute)) {
                trimmedAttribute = null;
            }
            // Outcome wraps either the trimmed attribute or null; the catch below wraps the thrown
            // error instead.
            outcome = Outcome.of(trimmedAttribute);
        } catch (Throwable th) {
            Outcome.Companion companion2 = Outcome.COMPANION;
            outcome = Outcome.of(OutcomeFailures.createFailure(th));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        if (error != null) {
            String errorMessage = GenericExtKt.constructErrorMessage(null, error);
            InstabugCore.reportError(error, errorMessage);
            BelmetorSDKLogger.e("BELMETOR-APM", errorMessage, error);
        }
        // Returns null both for a failure and for an invalid attribute, so callers can't tell the
        // two apart from the result.
        return (TraceAttribute) (Outcome.isFailure(outcome) ? null : outcome);
    }
}
