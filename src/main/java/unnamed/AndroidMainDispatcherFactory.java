/*
 * Supplies the Android main-thread coroutine dispatcher by wrapping the main Looper in a
 * handler-backed dispatcher, and reports a load priority and a hint to show when creating the
 * dispatcher fails.
 */
package unnamed;

import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class AndroidMainDispatcherFactory
  implements MainDispatcherFactory
{

  @Override
  public String hintOnError()
  {
    return "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used";
  }

  /**
   * The list argument is not read; the result depends only on whether the process has a main
   * Looper.
   */
  @Override
  public MainDispatcher createDispatcher(List list)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Looper createdLooper = Looper.getMainLooper();
    if (createdLooper != null)
    {
      return new HandlerDispatcher(AndroidDispatchers.asHandler(createdLooper, true), null, 2, null);
    }

    // Without a main Looper, for example when running outside an Android runtime, no dispatcher is
    // built and an IllegalStateException path is taken instead.
    StateErrorWithMessage.throwIllegalState("The main looper is not available");
    return null;
  }

  @Override
  public int getLoadPriority()
  {
    return 1073741823;
  }
}
