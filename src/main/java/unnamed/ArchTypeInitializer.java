/*
 * Zero-argument function handed to LazyKt.lazy for archTypeLazy; its invoke runs
 * ArchRegistry.detectArchType when the lazy value is first read.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ArchTypeInitializer extends Lambda implements Function0 {
  public static final ArchTypeInitializer INSTANCE = new ArchTypeInitializer();

  public ArchTypeInitializer() {
    super(0);
  }

  @Override
  public final ArchType invoke() {
    return ArchRegistry.detectArchType();
  }
}
