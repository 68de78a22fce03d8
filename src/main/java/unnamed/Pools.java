/*
 * Provides BoundedPool instances: one shared static instance, and fresh ones that may start with
 * three entries. getDefaultPool and getSharedPool both return that same defaultInstance, so
 * anything stored through one is seen through the other.
 */
package unnamed;

public abstract class Pools {
  public static final BoundedPool defaultInstance = new BoundedPool(0);

  public static final ObjectPool3 getDefaultPool() {
      BoundedPool defaultPool = defaultInstance;
      return defaultPool;
  }

  public static final ObjectPool3 getSharedPool() {
      BoundedPool sharedPool = defaultInstance;
      return sharedPool;
  }

  public static final BoundedPool createPool() {
      return new BoundedPool(0, 1, null);
  }

  /**
   * The entries are put in argument order, so if two keys are equal, the later value is the one
   * put last.
   */
  public static final BoundedPool createPoolWith(int firstKey, Object firstValue, int secondKey, Object secondValue, int thirdKey, Object thirdValue) {
      BoundedPool pool = new BoundedPool(0, 1, null);
      pool.put(firstKey, firstValue);
      pool.put(secondKey, secondValue);
      pool.put(thirdKey, thirdValue);
      return pool;
  }
}
