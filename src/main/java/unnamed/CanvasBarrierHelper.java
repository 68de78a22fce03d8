/*
 * Inserts an in-order or reorder barrier into a Canvas. On API 29 and up the call goes to
 * CanvasBarrierHelper29. Below that, the first call looks up the two no-argument Canvas barrier
 * methods by reflection and caches them in static fields; later calls invoke whichever one the
 * reorder flag picks.
 */
package unnamed;

import android.graphics.Canvas;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class CanvasBarrierHelper {
    public static final CanvasBarrierHelper INSTANCE = new CanvasBarrierHelper();
    /**
     * Stays null when the lookup fails, and then the matching barrier call does nothing.
     */
    public static Method inorderBarrierMethod;
    public static Method reorderBarrierMethod;
    /**
     * Set after the first lookup attempt, whether or not it succeeded, so a failed lookup is never
     * tried again.
     */
    public static boolean barrierMethodsResolved;

    public final void insertBarrier(Canvas canvas, boolean reorder) {
        if (Build.VERSION.SDK_INT >= 29) {
            CanvasBarrierHelper29.INSTANCE.insertBarrier(canvas, reorder);
            return;
        }
        if (!barrierMethodsResolved) {
            try {
                if (Build.VERSION.SDK_INT == 28) {
                    // On API 28 the barrier methods are looked up by calling Class.getDeclaredMethod reflectively
                    Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", new Class[]{String.class, new Class[0].getClass()});
                    Method method = (Method) getDeclaredMethod.invoke(Canvas.class, new Object[]{"insertReorderBarrier", new Class[0]});
                    reorderBarrierMethod = method;
                    Method method2 = (Method) getDeclaredMethod.invoke(Canvas.class, new Object[]{"insertInorderBarrier", new Class[0]});
                    inorderBarrierMethod = method2;
                } else {
                    reorderBarrierMethod = Canvas.class.getDeclaredMethod("insertReorderBarrier", new Class[0]);
                    inorderBarrierMethod = Canvas.class.getDeclaredMethod("insertInorderBarrier", new Class[0]);
                }
                Method method3 = reorderBarrierMethod;
                if (method3 != null) {
                    // setAccessible lets invoke reach the methods even when they are not public.
                    method3.setAccessible(true);
                }
                Method method4 = inorderBarrierMethod;
                if (method4 != null) {
                    method4.setAccessible(true);
                }
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e2) {
            } catch (NoSuchMethodException e3) {
            }
            barrierMethodsResolved = true;
        }
        // Reflection failures are swallowed, so where the methods cannot be called the barrier is
        // skipped without error.
        try {
            if (reorder) {
                Method method = reorderBarrierMethod;
                if (method != null) {
                    method.invoke(canvas, new Object[0]);
                }
            }
            if (!reorder) {
                Method method = inorderBarrierMethod;
                if (method != null) {
                    method.invoke(canvas, new Object[0]);
                }
            }
        } catch (IllegalAccessException e4) {
        } catch (InvocationTargetException e5) {
        }
    }
}
