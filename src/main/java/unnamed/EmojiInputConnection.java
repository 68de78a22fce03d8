/*
 * Wraps an InputConnection so that deletions in a TextView's editable text go first to
 * EmojiCompat, which can remove a whole emoji span at once. If EmojiCompat does not handle a
 * deletion, the wrapped connection's normal deletion runs. The constructor also lets EmojiCompat
 * update the EditorInfo, but only when EmojiCompat is configured. The four-argument constructor
 * accepts a different helper.
 */
package unnamed;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiInputConnection extends InputConnectionWrapper {
    public static class EmojiCompatHelper {
        public boolean handleDelete(InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
            return EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, beforeLength, afterLength, inCodePoints);
        }

        public void initEditorInfo(EditorInfo editorInfo) {
            if (EmojiCompat.isConfigured()) {
                EmojiCompat.get().updateEditorInfo(editorInfo);
            }
        }
    }

    public final EmojiCompatHelper helper;
    public final TextView textView;

    public EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo) {
        this(textView, inputConnection, editorInfo, new EmojiCompatHelper());
    }

    public final Editable getEditable() {
        return this.textView.getEditableText();
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Short-circuit: the superclass deletion runs only when EmojiCompat returned false, so a
        // deletion it handled is not applied twice.
        return this.helper.handleDelete(this, getEditable(), beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return this.helper.handleDelete(this, getEditable(), beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    public EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo, EmojiCompatHelper emojiCompatHelper) {
        // Passing false marks the wrapper as not mutable, so its target stays fixed.
        super(inputConnection, false);
        this.textView = textView;
        this.helper = emojiCompatHelper;
        emojiCompatHelper.initEditorInfo(editorInfo);
    }
}
