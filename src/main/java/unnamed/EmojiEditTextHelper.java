/*
 * Wires emoji handling into an EditText: the constructor builds an EnabledHelper that registers an
 * EmojiTextWatcher and installs EmojiEditableFactory on the field, and the outer methods forward
 * key listeners, input connections and the enabled flag to that helper. The enabled state lives in
 * the watcher, so isEnabled and setEnabled both go through it.
 */
package unnamed;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public final class EmojiEditTextHelper {
  public final Helper helper;
  public int maxEmojiCount = Integer.MAX_VALUE;
  public int minEmojiCount = 0;

  public EmojiEditTextHelper(EditText editText, boolean watcherFlag) {
    // The null check runs before the helper is built, since EnabledHelper calls methods on the
    // field straight away.
    Validate.checkNotNull(editText, "editText cannot be null");
    this.helper = new EmojiEditTextHelper.EnabledHelper(editText, watcherFlag);
  }

  public KeyListener filterKeyListener(KeyListener listener) {
    return this.helper.filterKeyListener(listener);
  }

  public boolean isEnabled() {
    return this.helper.isEnabled();
  }

  public InputConnection onCreateInputConnection(InputConnection connection, EditorInfo info) {
    // A null connection returns null without reaching the helper, so the helper never wraps null.
    return connection == null ? null : this.helper.onCreateInputConnection(connection, info);
  }

  public void setEnabled(boolean enabled) {
    this.helper.setEnabled(enabled);
  }

  public abstract static class Helper {
    public abstract KeyListener filterKeyListener(KeyListener listener);

    public abstract boolean isEnabled();

    public abstract InputConnection onCreateInputConnection(InputConnection connection, EditorInfo info);

    public abstract void setEnabled(boolean enabled);
  }

  public static class EnabledHelper extends EmojiEditTextHelper.Helper {
    public final EditText editText;
    public final EmojiTextWatcher watcher;

    public EnabledHelper(EditText editText, boolean watcherFlag) {
      this.editText = editText;
      this.watcher = new EmojiTextWatcher(editText, watcherFlag);
      // Registering the watcher and the editable factory here means emoji handling applies from
      // construction onward, with no separate setup call.
      editText.addTextChangedListener(this.watcher);
      editText.setEditableFactory(EmojiEditableFactory.getInstance());
    }

    @Override
    public KeyListener filterKeyListener(KeyListener listener) {
      // An already wrapped listener returns unchanged, so passing a result back in never stacks a
      // second wrapper.
      if (listener instanceof EmojiKeyListener) {
        return listener;
      } else if (listener == null) {
        return null;
      } else {
        // number key listeners are passed through without wrapping
        return listener instanceof NumberKeyListener ? listener : new EmojiKeyListener(listener);
      }
    }

    @Override
    public boolean isEnabled() {
      return this.watcher.isEnabled();
    }

    @Override
    public InputConnection onCreateInputConnection(InputConnection connection, EditorInfo info) {
      // Same idempotence as filterKeyListener: an existing EmojiInputConnection is returned rather
      // than wrapped again.
      return connection instanceof EmojiInputConnection ? connection : new EmojiInputConnection(this.editText, connection, info);
    }

    @Override
    public void setEnabled(boolean enabled) {
      this.watcher.setEnabled(enabled);
    }
  }
}
