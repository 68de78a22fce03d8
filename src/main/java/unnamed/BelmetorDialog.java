/*
 * Wraps a framework AlertDialog. The Builder collects a message and a color, and build creates a
 * cancelable dialog for the activity. The wrapper forwards show, isShowing and dismiss to that
 * dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;

/** A plain SDK message dialog in the SDK's primary color. */
public class BelmetorDialog {
    public final AlertDialog dialog;

    public BelmetorDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        public String message;
        public int color;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public BelmetorDialog build(Activity activity) {
            AlertDialog alert = new AlertDialog.Builder(activity).setMessage(message).setCancelable(true).create();
            // The color is applied each time the dialog is shown. If setColor was never called it
            // is 0, which as an ARGB value is fully transparent.
            alert.setOnShowListener(d -> alert.getWindow().setBackgroundDrawable(new ColorDrawable(color)));
            return new BelmetorDialog(alert);
        }
    }
}
