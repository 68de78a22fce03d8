/*
 * Reads one Android system property by reflection: it resolves the android.os.SystemProperties
 * class, then its static get(String) method, then invokes that method with the key. Each of the
 * three steps catches any Throwable, wraps it in a Kotlin Result.Failure, reports it through
 * InstabugCore and logs it as an error. A failure at any step makes the method return null instead
 * of throwing, so callers can treat null as "property unavailable".
 */
package ai.belmetor.library.util.debug;

import ai.belmetor.library.core.InstabugCore;
import kotlin.Result;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.lang.reflect.Method;

import kotlin.ResultKt;

/** Reads system properties through reflection on android.os.SystemProperties. */
public final class ReflectionSystemPropertyProvider implements SystemPropertyProvider {

    @Override
    public String getProperty(String key) {
        Object systemProperties = null;

        try {
            systemProperties = Class.forName("android.os.SystemProperties");
        } catch (Throwable throwable) {
            // The variable now holds either the Class or a Result.Failure, and the next block
            // tells them apart by type.
            systemProperties = ResultKt.createFailure(throwable);
        }
        {
            Throwable exception = systemProperties instanceof Result.Failure ? ((Result.Failure) systemProperties).exception : null;
            if (exception != null) {
                String message = GenericExtKt.constructErrorMessage(null, exception);
                InstabugCore.reportError(exception, message);
                BelmetorSDKLogger.e("BELMETOR-Core", message, exception);
            }
        }
        // Continue only if the SystemProperties class could be resolved
        if (systemProperties instanceof Result.Failure) {
            // Clearing the failure lets the cast below succeed and makes the null check skip the
            // remaining steps.
            systemProperties = null;
        }
        Class systemPropertiesClass = (Class) systemProperties;

        if (systemPropertiesClass != null) {
            Object get = null;
            try {
                // getDeclaredMethod throws NoSuchMethodException when no get(String) exists, and
                // that case is caught and handled the same way as the class lookup.
                get = (Method) systemPropertiesClass.getDeclaredMethod("get", String.class);
            } catch (Throwable throwable) {
                get = ResultKt.createFailure(throwable);
            }
            {
                Throwable exception = get instanceof Result.Failure ? ((Result.Failure) get).exception : null;
                if (exception != null) {
                    String message = GenericExtKt.constructErrorMessage(null, exception);
                    InstabugCore.reportError(exception, message);
                    BelmetorSDKLogger.e("BELMETOR-Core", message, exception);
                }
            }
            // Continue only if the "get" method could be resolved
            if (get instanceof Result.Failure) {
                get = null;
            }
            Method getMethod = (Method) get;

            if (getMethod != null) {
                Object invokeReturn = null;
                try {
                    // The receiver is null because get is static. Exceptions raised inside the
                    // call arrive wrapped in InvocationTargetException, and a non-String result
                    // fails the cast; both are caught below.
                    invokeReturn = (String) getMethod.invoke(null, key);
                } catch (Throwable throwable) {
                    invokeReturn = ResultKt.createFailure(throwable);
                }
                {
                    Throwable exception = invokeReturn instanceof Result.Failure ? ((Result.Failure) invokeReturn).exception : null;
                    if (exception != null) {
                        String message = GenericExtKt.constructErrorMessage(null, exception);
                        InstabugCore.reportError(exception, message);
                        BelmetorSDKLogger.e("BELMETOR-Core", message, exception);
                    }
                }
                // A failed invocation yields null, the same as a failed lookup at the earlier
                // steps.
                return ((invokeReturn instanceof Result.Failure)) ? null : (String) invokeReturn;
            }

        }
        return null;

    }
}
