/*
 * Shows long text in a TextView either cut to 170 characters with a clickable moreText link, or in
 * full with a clickable lessText link. Each link's click calls setExpandableText again with the
 * flag flipped and then runs the optional callback, so the view toggles between the two forms.
 * Links are tinted with the primary color from SettingsManager.
 */
package unnamed;

import ai.belmetor.library.settings.SettingsManager;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 可展开/收起文本控件助手
 */
public abstract class ExpandableTextHelper {

    public static void setExpandableText(final TextView textView,
                                  final String fullText,
                                  final String moreText, final String lessText,
                                  final boolean expanded, final Runnable callback) {
        // The view's first text is saved as its tag only once, because later calls find the tag no
        // longer null.
        if (textView.getTag() == null)
            textView.setTag(textView.getText());

        int cut = 170;

        // Texts shorter than 170 characters get no link, but a text of exactly 170 characters
        // takes the link path and shows all 170 characters followed by "... " and the link.
        if (fullText.length() < cut) {
            textView.setText(fullText);
            return;
        }
        // Here true produces the cut form with moreText, and false the full form with lessText.
        if (expanded) {

            String more = fullText.substring(0, cut) + "... " + moreText;
            SpannableStringBuilder ssb = new SpannableStringBuilder(more);
            // The span covers only the link word: with moreText "more", the cut text is
            // 170+4+4=178 characters long and the span runs from 174 to 178.
            ssb.setSpan(new ForegroundColorSpan((SettingsManager.getInstance().getPrimaryColor())), more.length() - moreText.length(), more.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The recursive call rebuilds the whole text with the opposite flag, replacing
                    // this span.
                    setExpandableText(textView, fullText, moreText, lessText, !expanded, callback);
                    if (callback != null) {
                        callback.run();
                    }
                }
            }, more.length() - moreText.length(), more.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ssb);
        } else {
            String less = fullText + " " + lessText;
            SpannableStringBuilder ssb = new SpannableStringBuilder(less);
            ssb.setSpan(new ForegroundColorSpan(SettingsManager.getInstance().getPrimaryColor()), less.length() - lessText.length(), less.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.setSpan(new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View view) {
                    setExpandableText(textView, fullText, moreText, lessText, !expanded, callback);
                    if (callback != null) {
                        callback.run();
                    }
                }
            }, less.length() - lessText.length(), less.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ssb);
        }
        // LinkMovementMethod is needed for touches to reach ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Drops the default underline, and with it the default link color, so the color comes from the
     * ForegroundColorSpan.
     */
    public static abstract class NoUnderlineClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }
}
