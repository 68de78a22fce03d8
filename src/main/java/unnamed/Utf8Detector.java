/*
 * Scores how likely a byte buffer is UTF-8. It counts well-formed and malformed multibyte
 * sequences and checks for a leading byte order mark, then maps those counts to a confidence of
 * 100, 80, 25 or 15, or returns null when no rule applies.
 */
package unnamed;

public class Utf8Detector extends BaseDetector {
    @Override
    public String getCharsetName() {
        return "UTF-8";
    }

    @Override
    public DetectionResult detect(DetectorInput input) {
        int confidence = 0;
        // Masking with 255 compares each signed byte as an unsigned value.
        boolean containsBOM = input.inputLength >= 3 && (input.inputBytes[0] & 255) == 239 && (input.inputBytes[1] & 255) == 187 && (input.inputBytes[2] & 255) == 191;
        int validMultibyte = 0;
        int invalidMultibyte = 0;

        bytes:
        for(int i = 0; i < input.inputLength; ++i) {
            byte b = input.inputBytes[i];
            if ((b & 128) != 0) {
                int trailBytes;
                // Lead bytes of the form 110xxxxx need one trail byte, 1110xxxx two and 11110xxx
                // three. Any other high-bit byte, including a stray 10xxxxxx, counts as invalid.
                if ((b & 224) == 192) {
                    trailBytes = 1;
                } else if ((b & 240) == 224) {
                    trailBytes = 2;
                } else {
                    if ((b & 248) != 240) {
                        ++invalidMultibyte;
                        continue;
                    }

                    trailBytes = 3;
                }

                while(true) {
                    // A sequence cut off by the end of input counts as neither valid nor invalid.
                    if (++i >= input.inputLength) {
                        continue bytes;
                    }

                    // A lead byte must be followed by continuation bytes (10xxxxxx)
                    if ((input.inputBytes[i] & 192) != 128) {
                        ++invalidMultibyte;
                        // The for loop's ++i then skips the offending byte, so it is not
                        // re-examined as a lead byte.
                        break;
                    }

                    if (--trailBytes == 0) {
                        ++validMultibyte;
                        break;
                    }
                }
            }
        }

        if (containsBOM && invalidMultibyte == 0) {
            confidence = 100;
        } else if (containsBOM && validMultibyte > invalidMultibyte * 10) {
            confidence = 80;
        } else if (validMultibyte > 3 && invalidMultibyte == 0) {
            confidence = 100;
        } else if (validMultibyte > 0 && invalidMultibyte == 0) {
            confidence = 80;
        } else if (validMultibyte == 0 && invalidMultibyte == 0) {
            // Input with no multibyte sequences at all scores only 15.
            confidence = 15;
        } else if (validMultibyte > invalidMultibyte * 10) {
            confidence = 25;
        }

        // Zero means no rule matched, and the result is null. For example 5 valid and 1 invalid
        // without a BOM fails because 5 is not above 10.
        return confidence == 0 ? null : new DetectionResult(input, this, confidence);
    }
}
