/*
 * Contract for a focus owner: clearing and releasing focus, moving it by direction, and tracking
 * focused and active targets and the root node. It also routes key, rotary and generic focus
 * events, each with a zero-argument callback. The static helper lets callers omit that callback
 * for key events.
 */
package unnamed;

import android.view.KeyEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract interface FocusOwner extends FlagListener {
   public abstract void clearFocus();

   public abstract void releaseFocus();

   public abstract boolean moveFocus(@NotNull androidx.compose.ui.focus.b direction, @Nullable Rect2 previousRect);

   public abstract boolean moveFocusInDirection(boolean first, boolean second, boolean third, int direction);

   public abstract FocusManagerHandle getFocusManager();

   public abstract void registerListener(@NotNull ContentSink listener);

   public abstract void requestFocusRefresh();

   @Nullable
   public abstract Rect2 getFocusRect();

   public abstract void setFocusedTarget(@NotNull androidx.compose.ui.focus.j target);

   public abstract void setActiveFocusTarget(@NotNull androidx.compose.ui.focus.j target);

   @Nullable
   public abstract androidx.compose.ui.focus.j getActiveFocusTarget();

   public abstract boolean hasFocus();

   public abstract boolean onKeyEvent(@NotNull KeyEvent event);

   public abstract boolean dispatchKeyEvent(@NotNull KeyEvent event, @NotNull Function0 onFocusedItem);

   public abstract boolean dispatchRotaryEvent(@NotNull RotaryEventData event, @NotNull Function0 onFocusedItem);

   @Nullable
   public abstract Boolean focusSearch(int direction, @Nullable Rect2 focusedRect, @NotNull Function1 onFound);

   public abstract boolean dispatchFocusEvent(@NotNull FocusEventData event, @NotNull Function0 onFocusedItem);

   @NotNull
   public abstract FocusNode getRootFocusNode();

   @NotNull
   public abstract ListenerSet getListeners();

   // Default-argument bridge: bit 2 of the mask selects the default fallback
   public static boolean dispatchKeyEvent$default(FocusOwner owner, KeyEvent event, Function0 onFocusedItem, int mask, Object handler) {
      // Example: mask 2 or 3 substitutes FalseSupplier for the callback, while mask 0 or 1 keeps
      // the one passed in.
      if (handler == null) {
         return owner.dispatchKeyEvent(event, (mask & 2) != 0 ? FalseSupplier.INSTANCE : onFocusedItem);
      }

      // Any non-null handler is rejected through Diagnostics.unsupported, and false is returned if
      // that call comes back.
      Diagnostics.unsupported("Super calls with default arguments not supported in this target, function: dispatchKeyEvent-YhN2O0w");
      return false;
   }
}
