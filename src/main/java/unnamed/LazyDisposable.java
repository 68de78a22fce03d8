package unnamed;

import kotlin.jvm.functions.Function1;

/** Creates a disposable from the factory in a() and disposes it in c(). */
public final class LazyDisposable implements wp6 {

  public final Function1 factory;
  public dk1 disposable;

  public LazyDisposable(Function1 factory) {
    this.factory = factory;
  }

  @Override
  public void b() {}

  @Override
  public void a() {
    disposable = (dk1) factory.invoke(cr1.c());
  }

  @Override
  public void c() {
    if (disposable != null) {
      disposable.dispose();
    }
    // Clearing the field makes a repeat c() do nothing until a() runs again.
    disposable = null;
  }
}
