/*
 * Pastes clip data into a TextView's editable text. The first item that yields text replaces the
 * current selection, and each later item is added at the selection end after a newline. Payloads
 * whose source is 2 are returned unchanged; all others are handled here and null is returned.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public final class ContentReceiver2 implements ReceiveContentListener {
    public static CharSequence coercItemtText(Context ctx, ClipData.Item item, int flags) {
        // Flag bit 1 asks for plain text, so coerced text that carries spans is flattened with
        // toString; otherwise styled text is kept.
        if ((flags & 1) != 0) {
            CharSequence text = item.coerceToText(ctx);
            return text instanceof Spanned ? text.toString() : text;
        }
        return item.coerceToStyledText(ctx);
    }

    public static void replaceSelection(Editable edit, CharSequence pasteText) {
        int start = Selection.getSelectionStart(edit);
        int end = Selection.getSelectionEnd(edit);
        // Orders and clamps the ends because a selection can be backwards or absent (-1); start 7
        // and end 3 give the range 3 to 7.
        int selStart = Math.max(0, Math.min(start, end));
        int selEnd = Math.max(0, Math.max(start, end));
        Selection.setSelection(edit, selEnd);
        edit.replace(selStart, selEnd, pasteText);
    }

    @Override
    public ContentPayload onReceiveContent(View view, ContentPayload payload) {
        if (Log.isLoggable("ReceiveContent", 3)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }

        if( payload.getSource() == 2)
        {
            return payload;
        }

        ClipData clip = payload.getClip();
        int flags = payload.getFlags();
        // The view must be a TextView holding Editable text, or these casts throw
        // ClassCastException.
        TextView view2 = (TextView) view;
        Editable edit = (Editable) view2.getText();
        Context ctx = view2.getContext();
        boolean didFirst = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            CharSequence itemText = coercItemtText(ctx, clip.getItemAt(i), flags);
            if (itemText != null) {
                if (!didFirst) {
                    replaceSelection(edit, itemText);
                    didFirst = true;
                } else {
                    // Items with null text are skipped and add no newline.
                    edit.insert(Selection.getSelectionEnd(edit), "\n");
                    edit.insert(Selection.getSelectionEnd(edit), itemText);
                }
            }
        }
        return null;
    }
}
