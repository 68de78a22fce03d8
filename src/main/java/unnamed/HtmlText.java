/*
 * Turns strings that look like HTML into styled Android text and reattaches the parsed link spans
 * after LinkifyHelper has run.
 */
package unnamed;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import java.util.Arrays;

public abstract class HtmlText {
    public static final String[] HTML_ENTITIES = {"&lt;", "&gt;", "&nbsp;", "&amp;", "&quot;", "&apos;", "&diams;", "&lrm;", "&rlm;", "&ndash;", "&mdash;", "&#"};

    public static boolean containsHtml(String str) {
        // Text counts as HTML when it contains both angle brackets anywhere, or any listed entity.
        // "&#" catches numeric entities, so "a < b > c" also counts.
        return (str.contains("<") && str.contains(">")) || Arrays.stream(HTML_ENTITIES).anyMatch(str::contains);
    }

    /**
     * Parses the text as HTML when it looks like HTML, adding a line break after each paragraph.
     * Plain text is returned unchanged.
     */
    public static Spanned fromHtml(String textWithHtml) {
        if (TextUtils.isEmpty(textWithHtml)) {
            return new SpannableString("");
        }

        if (!containsHtml(textWithHtml)) {
            return new SpannableString(textWithHtml);
        }

        // Compact mode puts only a single newline between block elements, so an explicit break
        // after each closing paragraph tag adds separation.
        textWithHtml = textWithHtml.replace("</p>", "</p><br>");
        return Html.fromHtml(textWithHtml, Html.FROM_HTML_MODE_COMPACT);
    }

    public static Spannable styleLinks(String html, int color) {
        Spanned text = fromHtml(html);
        // The link spans made by HTML parsing are captured before LinkifyHelper changes the
        // buffer.
        URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);

        SpannableString buffer = new SpannableString(text);
        LinkifyHelper.addLinks(buffer, color);
        // Put the original URL spans back onto the result
        for (URLSpan span : currentSpans) {
            // The positions come from the parsed text, which has the same characters as the
            // buffer, so the offsets still line up.
            int end = text.getSpanEnd(span);
            int start = text.getSpanStart(span);
            buffer.setSpan(span, start, end, 0);
        }

        return buffer;
    }
}
