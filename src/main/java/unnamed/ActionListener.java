/*
 * Callback contract: onChange receives a possibly null event, and onDismiss takes no argument.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public abstract interface ActionListener extends Resettable {
   public abstract void onChange(@Nullable ActionEvent event);

   public abstract void onDismiss();
}
