package com.dranerex.podcastguru;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric that installs the manifest's content providers before the Application starts, as Android does. Android
 * starts one Application a process; here each test has its own, so after each test the app's singletons that hold the
 * last one (static fields of their own type or a Context) and its open database are dropped, once what the singletons'
 * own executors have queued has run, and so is the main thread's animation clock.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        try {
            List<Field> singletons = new ArrayList<>();
            for (String directory : new String[]{"unnamed", "com/dranerex/podcastguru/repository/mirror", "com/dranerex/kitchensink/audio"}) {
                for (String name : new File(loader.getResource(directory).toURI()).list()) {
                    if (!name.endsWith(".class") || name.contains("$")) {
                        continue;
                    }
                    Class<?> type = Class.forName(directory.replace('/', '.') + "." + name.substring(0, name.length() - 6), false, loader);
                    for (Field field : type.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                                && (field.getType() == type || field.getType().getName().equals("android.content.Context"))) {
                            field.setAccessible(true);
                            singletons.add(field);
                        }
                    }
                }
            }
            // what the singletons' own executors run before this point finishes before the singletons go, so none of it reaches the next test
            List<ExecutorService> executors = new ArrayList<>();
            for (Field singleton : singletons) {
                Object instance = singleton.get(null);
                for (Class<?> type = instance == null ? Object.class : instance.getClass(); type != Object.class; type = type.getSuperclass()) {
                    for (Field field : type.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) && ExecutorService.class.isAssignableFrom(field.getType())) {
                            field.setAccessible(true);
                            ExecutorService executor = (ExecutorService) field.get(instance);
                            if (executor != null && !executor.isShutdown()) {
                                executors.add(executor);
                            }
                        }
                    }
                }
            }
            for (ExecutorService executor : executors) {
                try {
                    executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
                } catch (ExecutionException | TimeoutException | RejectedExecutionException e) {
                    // what still runs then is left to it
                }
            }
            for (Field singleton : singletons) {
                singleton.set(null, null);
            }
            Field database = Class.forName("com.dranerex.podcastguru.repository.local.PodcastDbUtil", false, loader).getField("database");
            Object open = database.get(null);
            if (open != null) {
                open.getClass().getMethod("close").invoke(open);
                database.set(null, null);
            }
            Class.forName("com.google.firebase.FirebaseApp", true, loader).getMethod("clearInstancesForTest").invoke(null);
            // the main thread's animation clock keeps the last test's times while the next one's clock starts again, so a smooth scroll (a tab change in ViewPager2) ran on the old times, passed its page and never settled
            Field animationState = Class.forName("android.view.animation.AnimationUtils", false, loader).getDeclaredField("sAnimationState");
            animationState.setAccessible(true);
            ((ThreadLocal<?>) animationState.get(null)).remove();
        } catch (ReflectiveOperationException | java.net.URISyntaxException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
