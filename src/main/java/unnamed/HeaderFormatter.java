/*
 * Builds one styled CharSequence for a section header: the whole title bold, then, if there is a
 * description, a newline and the description in the platform's small text appearance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

/** Section header text: the title in bold, the description (if any) on a smaller second line. */
public final class HeaderFormatter {

    public static CharSequence format(Context context, String title, String description) {
        // A null title becomes empty text, so the bold span below covers zero characters.
        SpannableStringBuilder text = new SpannableStringBuilder(title == null ? "" : title);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(description)) {
            // The +1 skips the newline, so only the description is small. For example, with title
            // "Top" (length 3) the small span starts at 4.
            int start = text.length() + 1;
            text.append('\n').append(description);
            text.setSpan(new TextAppearanceSpan(context, android.R.style.TextAppearance_Small),
                    start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
