/*
 * Static string helpers: zero-padded numbers and h:mm:ss durations, character counting, splitting
 * and joining on a literal separator, truncation, file-name sanitizing and trailing-whitespace
 * trimming. Each works on its own, except that formatDuration builds on appendTwoDigits.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

public abstract class StringUtils2 {
    /**
     * Pads only values below 10, so 7 appends "07" and 123 appends "123".
     */
    public static void appendTwoDigits(StringBuilder sb, long n) {
        if (n < 10) {
            sb.append("0");
            sb.append(n);
        } else {
            sb.append(n);
        }
    }

    public static int countChar(String str, char c) {
        int count = 0;
        for (char chr : str.toCharArray()) {
            if (chr == c) count++;
        }
        return count;
    }

    /**
     * Null or empty input gives a new empty ArrayList; otherwise Arrays.asList returns a
     * fixed-size list. Pattern.quote makes "." or "|" match literally, and split drops trailing
     * empty parts, so "a,b,," gives [a, b].
     */
    public static Collection splitCsv(String csv, String separator) {
        if (TextUtils.isEmpty(csv)) {
            return new ArrayList<String>();
        } else {
            return Arrays.asList(csv.split(Pattern.quote(separator)));
        }
    }

    /**
     * Clears sb first, so a reused builder holds only this result: 3725 gives "1:02:05", 75 gives
     * "1:15", 9 gives "0:09".
     */
    public static String formatDuration(StringBuilder sb, long durationSeconds) {
        sb.delete(0, sb.length());
        if (durationSeconds >= 3600L) {
            String hours = Long.toString(durationSeconds / 3600L);
            durationSeconds %= 3600;
            sb.append(hours).append(":");
            appendTwoDigits(sb, durationSeconds / 60L);
            sb.append(":");
            appendTwoDigits(sb, durationSeconds % 60L);
        } else if (durationSeconds >= 60L) {
            sb.append(Long.toString(durationSeconds / 60L)).append(":");
            appendTwoDigits(sb, durationSeconds % 60L);
        } else {
            sb.append("0:");
            appendTwoDigits(sb, durationSeconds);
        }

        return sb.toString();
    }

    /**
     * Each element is cast to String, and the delimiter goes only between elements; an empty
     * collection yields "".
     */
    public static String join(Collection arr, String delim) {
        StringBuffer sb = new StringBuffer();

        for (Iterator iterator = arr.iterator(); iterator.hasNext(); ) {
            String next = (String) iterator.next();
            sb.append(next);
            if (iterator.hasNext()) sb.append(delim);
        }

        return sb.toString();
    }

    public static String truncate(String s, int length) {
        // Null passes through unchanged.
        return s != null && s.length() > length ? s.substring(0, length) : s;
    }

    public static String sanitizeFileName(String str, String replaceWith) {
        // Each of \ / : ; * ? " < > | is replaced with replaceWith, and the pattern is compiled on
        // every call.
        String regex = "\\\\|/|:|;|\\*|\\?|\"|<|>|\\|";
        return Pattern.compile(regex).matcher(str).replaceAll(replaceWith);
    }

    public static String nullIfLonger(String str, int length) {
        // Null is returned unchanged, and any string longer than length becomes null.
        return str != null && str.length() > length ? null : str;
    }

    public static CharSequence trimEndWhitespace(CharSequence value) {
        if (value == null) {
            return "";
        }

        int end = value.length();

        // Walk back past trailing whitespace; end stops one before the kept length.
        while (end-- > 0 && Character.isWhitespace(value.charAt(end))) {
        }

        // For "ab  " the loop stops with end at 1 ('b'), giving "ab". For all-whitespace input end
        // reaches -1, giving "".
        return value.subSequence(0, end + 1);
    }
}
