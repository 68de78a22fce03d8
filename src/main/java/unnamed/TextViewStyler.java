/*
 * Sets a TextView's text size, line spacing and line limit from the device type and the text
 * length. Tablets always get 18sp, a 1.2 spacing multiplier and four lines. On other devices, text
 * longer than 150 characters gets 15sp and five lines, text of 101 to 150 characters gets 16sp and
 * four lines, and shorter text is adjusted after layout according to how many lines it wraps to.
 */
package unnamed;

import ai.belmetor.library.internal.device.BelmetorDeviceProperties;

import android.util.TypedValue;
import android.widget.TextView;

public abstract class TextViewStyler {

    public static void applyTextStyle(final TextView textView) {
        boolean isTabletDevice = BelmetorDeviceProperties.isTablet(textView.getContext());

        if (isTabletDevice) {
            // The setLineSpacing arguments are 1 pixel of extra spacing plus a multiplier.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setLineSpacing(1, 1.2F);
            textView.setMaxLines(4);
        } else {
            if (textView.getText().toString().length() > 150) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setLineSpacing(1, 1.1F);
                textView.setMaxLines(5);
            } else if (textView.getText().toString().length() > 100) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setLineSpacing(1, 1.2F);
                textView.setMaxLines(4);
            } else if (textView.getText().toString().length() < 150) {
                // Line count is only known after layout, so shrink the text once it has been laid out
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after layout. Text of three or more lines becomes 16sp capped at
                        // two lines, text of exactly two lines becomes 17sp with the same cap, and
                        // a single line keeps its current style.
                        int numberOFLines = textView.getLineCount();
                        if (numberOFLines > 2) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            textView.setLineSpacing(1, 1.1F);
                            textView.setMaxLines(2);
                        } else if (textView.getLineCount() > 1) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                            textView.setLineSpacing(1, 1.1F);
                            textView.setMaxLines(2);
                        }
                    }
                });
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setLineSpacing(1, 1.2F);
                textView.setMaxLines(4);
            }
        }
    }
}
