/*
 * Static shortcuts that add no logic of their own: each method passes its arguments straight to
 * SnapshotLocals, SnapshotPolicies or SharedCaches and returns that call's result unchanged.
 */
package unnamed;

import androidx.compose.runtime.snapshots.SnapshotStateList;
import kotlin.jvm.functions.Function0;

public abstract class sk7 {
  public static final <T> ValueState<T> d(T value, PlaybackController2 policy) {
    return SnapshotLocals.providesLocal(value, policy);
  }

  /**
   * The int and trailing Object are forwarded to providesLocalWithDefault as given, untyped.
   */
  public static ValueState e(Object obj, PlaybackController2 playbackController2, int i, Object obj2) {
    return SnapshotLocals.providesLocalWithDefault(obj, playbackController2, i, obj2);
  }

  /**
   * f, g and h differ only in which SnapshotPolicies factory they call: never-equal,
   * structural-equal or default-local.
   */
  public static final <T> PlaybackController2<T> f() {
    return SnapshotPolicies.neverEqualPolicy();
  }

  public static final <T> PlaybackController2<T> g() {
    return SnapshotPolicies.structuralEqualPolicy();
  }

  public static final <T> PlaybackController2<T> h() {
    return SnapshotPolicies.defaultLocalPolicy();
  }

  public static final Store a() {
    return SharedCaches.getOrCreateCache();
  }

  /**
   * The factory is handed to SharedCaches.createSource unchanged.
   */
  public static final <T> PlayerBase3<T> b(Function0<T> mapFactory) {
    return SharedCaches.createSource(mapFactory);
  }

  public static final SnapshotStateList c() {
    return SnapshotLocals.mutableStateList();
  }
}
