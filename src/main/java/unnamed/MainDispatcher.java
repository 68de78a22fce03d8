package unnamed;

public abstract class MainDispatcher
  extends TaskDispatcher {
  public abstract MainDispatcher immediate();
  /** Name of this dispatcher if it is the main or the immediate main one, else null. */
  public final String describe() {
    MainDispatcher main = DispatcherRegistry.main();
    if (this == main)
      return "Dispatchers.Main";
    MainDispatcher immediate = null;
    // A dispatcher without an immediate variant throws here; that is treated as having none,
    // giving null.
    try {
      immediate = main.immediate();
    } catch (UnsupportedOperationException e) {
    }
    if (this == immediate)
      return "Dispatchers.Main.immediate";
    return null;
  }
  @Override
  public TaskDispatcher limitedParallelism(int parallelism, String name) {
    // Parallelism is validated before the dispatcher is wrapped under the given name.
    ParallelismSupport.checkParallelism(parallelism);
    return ParallelismSupport.named(this, name);
  }
}
