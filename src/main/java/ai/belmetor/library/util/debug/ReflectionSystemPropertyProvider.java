package ai.belmetor.library.util.debug;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.extenstions.GenericExtKt;

import java.lang.reflect.Method;

import unnamed.Result3;
import kotlin.ResultKt;

/** Reads system properties through reflection on android.os.SystemProperties. */
public final class ReflectionSystemPropertyProvider implements SystemPropertyProvider {

    /**
     * Each step is caught separately: class lookup, method lookup and invocation. A failure is
     * reported and logged, and the method then returns null without throwing.
     */
    @Override
    public String getProperty(String key) {
        Object systemProperties = null;

        try {
            // The class is resolved at runtime because it is not part of the public Android SDK.
            systemProperties = Result3.of(Class.forName("android.os.SystemProperties"));
        } catch (Throwable throwable) {
            systemProperties = Result3.of(ResultKt.createFailure(throwable));
        }
        {
            // The failure is reported and logged here before the result is discarded below.
            Throwable exception = Result3.exceptionOrNull(systemProperties);
            if (exception != null) {
                String message = GenericExtKt.constructErrorMessage(null, exception);
                InstabugCore.reportError(exception, message);
                BelmetorSDKLogger.e("BELMETOR-Core", message, exception);
            }
        }
        // Continue only if the SystemProperties class could be resolved
        if (Result3.isFailure(systemProperties)) {
            systemProperties = null;
        }
        Class systemPropertiesClass = (Class) systemProperties;

        if (systemPropertiesClass != null) {
            Object get = null;
            try {
                get = Result3.of((Method) systemPropertiesClass.getDeclaredMethod("get", String.class));
            } catch (Throwable throwable) {
                get = Result3.of(ResultKt.createFailure(throwable));
            }
            {
                Throwable exception = Result3.exceptionOrNull(get);
                if (exception != null) {
                    String message = GenericExtKt.constructErrorMessage(null, exception);
                    InstabugCore.reportError(exception, message);
                    BelmetorSDKLogger.e("BELMETOR-Core", message, exception);
                }
            }
            // Continue only if the "get" method could be resolved
            if (Result3.isFailure(get)) {
                get = null;
            }
            Method getMethod = (Method) get;

            if (getMethod != null) {
                Object invokeReturn = null;
                try {
                    // get(String) is static, so it is invoked with a null receiver. The key is
                    // passed unchanged.
                    invokeReturn = Result3.of((String) getMethod.invoke(null, key));
                } catch (Throwable throwable) {
                    invokeReturn = Result3.of(ResultKt.createFailure(throwable));
                }
                {
                    Throwable exception = Result3.exceptionOrNull(invokeReturn);
                    if (exception != null) {
                        String message = GenericExtKt.constructErrorMessage(null, exception);
                        InstabugCore.reportError(exception, message);
                        BelmetorSDKLogger.e("BELMETOR-Core", message, exception);
                    }
                }
                return (Result3.isFailure(invokeReturn)) ? null : (String) invokeReturn;
            }

        }
        // Reached only when the class or its get method could not be resolved.
        return null;

    }
}
