/*
 * Line-based indentation helpers. prependIndent indents every line. replaceIndent removes the
 * smallest common leading whitespace and applies a new indent. replaceIndentByMargin strips
 * leading whitespace and a margin prefix. Both replace functions split the text into lines, drop a
 * blank first and last line, map the rest through indentFunction and join with newlines.
 * trimIndent and trimMargin call them with an empty new indent, and each $default variant uses its
 * default when bit 1 of the mask is set.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public abstract class TextIndentKt extends Appendables {
    public static String identityLambda(String line) {
        return identity(line);
    }

    public static String indentLineLambda(String indent, String line) {
        return indentLine(indent, line);
    }

    public static String prefixLineLambda(String indent, String line) {
        return prefixLine(indent, line);
    }

    /**
     * With an empty indent the returned function passes lines through unchanged, so no
     * concatenation happens per line.
     */
    public static final Function1 indentFunction(String indent) {
        if (indent.length() == 0) {
            return line -> identityLambda((String) line);
        }
        return line -> prefixLineLambda(indent, (String) line);
    }

    public static final String identity(String line) {
        return line;
    }

    public static final String prefixLine(String indent, String line) {
        return indent + line;
    }

    // number of leading whitespace characters, or the full length for an all-whitespace line
    public static final int indentWidth(String str) {
        // For "  ab" the loop stops at 2; for "   " it runs off the end, i becomes -1, and the
        // full length 3 is returned.
        int length = str.length();
        int i = 0;
        while (true) {
            if (i >= length) {
                i = -1;
                break;
            }
            if (!CharUtils.isWhitespace(str.charAt(i))) {
                break;
            }
            i++;
        }
        if (i == -1) {
            return str.length();
        }
        return i;
    }

    public static final String prependIndent(String text, String indent) {
        // Each line goes through indentLine, so blank lines are padded or kept as they are rather
        // than prefixed.
        return FlowUtils.joinToString(FlowUtils.map(CollectionsKt.lineSequence(text), line -> indentLineLambda(indent, (String) line)), "\n", null, null, 0, null, null, 62, null);
    }

    public static String prependIndent$default(String text, String indent, int mask, Object unused) {
        // When bit 1 of mask is set, the indent argument is ignored and four spaces are used.
        return prependIndent(text, (mask & 1) != 0 ? "    " : indent);
    }

    public static final String indentLine(String indent, String line) {
        // A blank line shorter than the indent becomes exactly the indent, and a longer one stays
        // as it is: with indent "    ", "" becomes "    " while a 6-space line is unchanged.
        if (CollectionsKt.isBlank(line)) {
            if (line.length() < indent.length()) {
                return indent;
            }
            return line;
        }
        return indent + line;
    }

    public static final String replaceIndent(String text, String newIndent) {
        List list = CollectionsKt.lines(text);
        ArrayList nonBlankLines = new ArrayList<>();
        for (Object line : list) {
            if (!CollectionsKt.isBlank((String) line)) {
                nonBlankLines.add(line);
            }
        }
        Collection widths = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(nonBlankLines, 10));
        Iterator it = nonBlankLines.iterator();
        while (it.hasNext()) {
            widths.add(indentWidth((String) it.next()));
        }
        Integer minWidth = (Integer) CollectionsKt.minOrNull(widths);
        int index = 0;
        // With no non-blank lines the minimum is null and no characters are dropped.
        int minIndent = minWidth != null ? minWidth.intValue() : 0;
        // Only a capacity hint for the StringBuilder: the original length plus one new indent per
        // line.
        int length = text.length() + newIndent.length() * list.size();
        Function1 function = indentFunction(newIndent);
        int lastIndex = CollectionsKt.getLastIndex(list);
        Collection result = new ArrayList<>();
        for (Object item : list) {
            int nextIndex = index + 1;
            // index turns negative only after int overflow, which throwIndexOverflow reports.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            String line = (String) item;
            // Every kept line loses minIndent leading characters, then gets newIndent. For "\n
            // a\n      b\n" the lines are "", "    a", "      b" and "". minIndent is 4, so
            // trimIndent returns "a\n  b".
            if (index != 0 && index != lastIndex || !CollectionsKt.isBlank(line)) {
                String dropped = StringSlicing.drop(line, minIndent);
                if (dropped != null) {
                    String mapped = (String) function.invoke(dropped);
                    if (mapped != null) {
                        line = mapped;
                    }
                }
            } else {
                line = null;
            }
            if (line != null) {
                result.add(line);
            }
            index = nextIndex;
        }
        return ((StringBuilder) CollectionsKt.joinTo(result, new StringBuilder(length), "\n", null, null, 0, null, null, 124, null)).toString();
    }

    public static final String replaceIndentByMargin(String text, String newIndent, String marginPrefix) {
        // A blank prefix goes to FailureUtilsKt.fail instead.
        if (!CollectionsKt.isBlank(marginPrefix)) {
            List list = CollectionsKt.lines(text);
            int length = text.length() + newIndent.length() * list.size();
            Function1 function = indentFunction(newIndent);
            int lastIndex = CollectionsKt.getLastIndex(list);
            Collection result = new ArrayList<>();
            int index = 0;
            for (Object item : list) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                String line = (String) item;
                if (index != 0 && index != lastIndex || !CollectionsKt.isBlank(line)) {
                    int lineLength = line.length();
                    int firstNonWhitespace = 0;
                    while (true) {
                        if (firstNonWhitespace >= lineLength) {
                            firstNonWhitespace = -1;
                            break;
                        }
                        if (!CharUtils.isWhitespace(line.charAt(firstNonWhitespace))) {
                            break;
                        }
                        firstNonWhitespace++;
                    }
                    String substring;
                    // A line whose first non-whitespace text is not marginPrefix, or that is all
                    // whitespace, is kept unchanged and gets no new indent.
                    if (firstNonWhitespace == -1 || !StringsKt.startsWith(line, marginPrefix, firstNonWhitespace, false)) {
                        substring = null;
                    } else {
                        // Everything after the prefix is kept, including spaces: with prefix "|",
                        // "   | foo" becomes " foo" before the new indent is added.
                        substring = line.substring(firstNonWhitespace + marginPrefix.length());
                    }
                    if (substring != null) {
                        String mapped = (String) function.invoke(substring);
                        if (mapped != null) {
                            line = mapped;
                        }
                    }
                } else {
                    line = null;
                }
                if (line != null) {
                    result.add(line);
                }
                index = nextIndex;
            }
            return ((StringBuilder) CollectionsKt.joinTo(result, new StringBuilder(length), "\n", null, null, 0, null, null, 124, null)).toString();
        }
        FailureUtilsKt.fail("marginPrefix must be non-blank string.");
        return null;
    }

    public static String trimIndent(String text) {
        return replaceIndent(text, "");
    }

    public static final String trimMargin(String text, String marginPrefix) {
        return replaceIndentByMargin(text, "", marginPrefix);
    }

    public static String trimMargin$default(String text, String marginPrefix, int mask, Object unused) {
        // When bit 1 of mask is set, "|" is used as the margin prefix.
        return trimMargin(text, (mask & 1) != 0 ? "|" : marginPrefix);
    }
}
