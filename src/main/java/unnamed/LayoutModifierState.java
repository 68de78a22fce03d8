/*
 * Declares density-aware state that exposes a ModifierScope and applies a float fraction to a
 * target.
 */
package unnamed;

import androidx.compose.ui.layout.o;

public abstract interface LayoutModifierState
   extends DensityScope
{
  void applyFraction(o target, float fraction);
  
  ModifierScope getScope();
}
