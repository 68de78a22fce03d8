/*
 * Static reflection helpers that find declared fields and methods by name, make them accessible,
 * and read field values. Each call wraps its work in an anonymous ReturnableExecutable run by one
 * shared ExceptionHandler, so checked reflection exceptions go to that handler instead of being
 * declared by these methods.
 */
package ai.belmetor.library;

import ai.belmetor.library.internal.utils.stability.execution.ReturnableExecutable;
import ai.belmetor.library.internal.utils.stability.handler.exception.ExceptionHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class ReflectionUtils {

    /**
     * Shared by all three helpers and set up with a penalty log named after this class.
     */
    private static final ExceptionHandler exceptionHandler =
            new ExceptionHandler().withPenaltyLog(ReflectionUtils.class.getSimpleName());

    public static Object getFieldValue(final Field field, final Object target) {
        return exceptionHandler.executeAndGet(
                new ReturnableExecutable() {
                    @Override
                    public Object execute() throws IllegalAccessException {
                        // For a static field the target is ignored and may be null.
                        return field.get(target);
                    }
                });
    }

    public static Field findField(final Class clazz, final String fieldName) {
        return exceptionHandler.executeAndGet(
                new ReturnableExecutable<Field>() {
                    @Override
                    public Field execute() throws NoSuchFieldException {
                        // Only fields declared on clazz itself are searched, so inherited fields
                        // are not found.
                        Field field = clazz.getDeclaredField(fieldName);
                        field.setAccessible(true);
                        return field;
                    }
                });
    }

    public static Method findMethod(final Class clazz, final String methodName) {
        return exceptionHandler.executeAndGet(
                new ReturnableExecutable<Method>() {
                    @Override
                    public Method execute() {
                        Method[] methods = clazz.getDeclaredMethods();
                        for (Method method : methods) {
                            // Matches by name only, so with overloads whichever comes first from
                            // getDeclaredMethods wins, and that order is unspecified.
                            if (method.getName().equals(methodName)) {
                                method.setAccessible(true);
                                return method;
                            }
                        }

                        return null;
                    }
                });
    }
}
