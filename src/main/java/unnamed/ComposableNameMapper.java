package unnamed;

import ai.belmetor.library.map.Mapper;
import kotlin.text.StringsKt;

/**
 * Mapper that trims composable screen trace names, rejecting empty ones and truncating those
 * longer than the maximum length.
 */
public final class ComposableNameMapper implements Mapper {

    public final int maxLength;
    public final dm9 logger;

    public ComposableNameMapper(int maxLength, dm9 logger) {
        this.maxLength = maxLength;
        this.logger = logger;
    }

    /**
     * An empty result from StringsKt.trim gives null and logs a message. Anything longer than maxLength is
     * cut, so with maxLength 5 a 7-character name keeps its first 5 characters.
     */
    public String normalize (String s) {
        String trimmed = StringsKt.trim(s).toString();

        if (trimmed.length() == 0) {
            this.logger.h(
                    "Composable screen trace wasn't created. Composable screen trace name can't be empty or null.");
            return null;
        }
        else if (trimmed.length() > maxLength) {
            // $s and then $L are replaced in turn; the warning quotes the untrimmed input.
            String warning = dv7.K(
                    "Composable screen trace name \"$s\" was truncated as it was too long. Please limit composable names to $L characters."
                    , "$s"
                    , s,
                    false,
                    4,
                    null);
            warning = dv7.K(
                    warning,
                    "$L",
                    String.valueOf(maxLength),
                    false,
                    4,
                    null);
            this.logger.j(warning);

            return trimmed.substring(0, maxLength);
        }

        return trimmed;
    }

    @Override
    public Object map(Object o) {
        // Input that is not a String throws ClassCastException.
        return normalize((String) o);
    }
}
