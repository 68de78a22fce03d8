package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.File;
import java.util.Currency;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * A helper for commonly required operations with the Android Framework.
 */
public abstract class AndroidUtils {
    /**
     * Bound to the main looper when the class loads, so every post below runs on the main thread
     * whatever the caller's thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the Pending Intent flags for an immutable Pending Intent that cancels the current one.
     *
     * @return - <code>PendingIntent.FLAG_IMMUTABLE</code> combined with <code>PendingIntent.FLAG_CANCEL_CURRENT</code>.
     */
    public static int getPendingIntentFlagsCancelCurrent() {
        // Mutability must be stated explicitly for PendingIntents on Android 12 and later, hence
        // FLAG_IMMUTABLE in both helpers.
        return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
    }

    /**
     * Returns the Pending Intent flags for an immutable Pending Intent that updates the current one.
     *
     * @return - <code>PendingIntent.FLAG_IMMUTABLE</code> combined with <code>PendingIntent.FLAG_UPDATE_CURRENT</code>.
     */
    public static int getPendingIntentFlagsImmutable() {
        return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public static int getPendingIntentFlagsMutable() {
        return PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Retrieves the current clipboard text.
     *
     * @param context the current Activity or Context
     * @return the clipboard text
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboardManager =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // If the clipboard doesn't contain data, there is no text to return.
        if (!clipboardManager.hasPrimaryClip()) {
            return null;
        }

        ClipDescription description = clipboardManager.getPrimaryClipDescription();
        ClipData clipData = clipboardManager.getPrimaryClip();
        // A clip can lack a description or carry non-plain-text content. Each of these cases
        // returns null rather than text.
        if (clipData == null || description == null || !description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return null;
        }
        // Only the first item is read, so further items of a multi-item clip are ignored.
        CharSequence text = clipData.getItemAt(0).getText();

        // An item without text yields a null return.
        return text == null ? null : text.toString();
    }

    /**
     * Constructs a URI for an Android resource
     *
     * @param context    The current Activity or Context
     * @param drawableId The resource id
     * @return The URI
     */
    public static Uri getResourceUri(Context context, int drawableId) {
        Resources resources = context.getResources();
        // Builds the android.resource scheme with the package as authority, then the type and
        // entry name as path segments. An unknown id makes the Resources lookups throw.
        return new Uri.Builder()
                .scheme("android.resource")
                .authority(resources.getResourcePackageName(drawableId))
                .appendPath(resources.getResourceTypeName(drawableId))
                .appendPath(resources.getResourceEntryName(drawableId))
                .build();
    }

    /**
     * This allows easy posting of work to be done on the main thread.
     *
     * @param runnable The work
     */
    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * This allows easy posting of work to be done on the main thread on a delay.
     *
     * @param runnable    The work
     * @param delayMillis The delay in milliseconds
     */
    public static void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * This allows blocking work from any thread. Callers wishing to run this should check if they're
     * already on the main thread and not call this function.
     *
     * @param runnable The work to run on the main thread.
     */
    public static void runOnMainThreadAndWait(Runnable runnable) throws InterruptedException {
        CountDownLatch resumeLatch = new CountDownLatch(1);
        // The latch is counted down only after runnable returns, so await blocks until the work
        // has finished. Called on the main thread, await would block the looper that must run this
        // lambda, and it would never return.
        mainHandler.post(() -> {
            runnable.run();
            resumeLatch.countDown();
        });
        resumeLatch.await();
    }

    /**
     * Find the relative location of an item in a coordinate space relative to another view.
     *
     * @param absoluteLocation the absolute location as provided by
     *                         {@link android.view.MotionEvent#getX()}, {@link android.view.MotionEvent#getY()},
     *                         {@link View#getLeft()}, {@link View#getTop()} etc.
     * @param baseView         the view whose {@link View#getLocationOnScreen(int[])} will be called
     * @param target           the view whose {@link View#getLocationOnScreen(int[])} will be called
     * @return the absolute location as if it occurred within the coordinate space of targetView.
     */
    public static int[] getRelativeLocation(int[] absoluteLocation, View baseView, View target) {
        int[] realScreenLocation = new int[2];
        baseView.getLocationOnScreen(realScreenLocation);

        int[] contentOffset = new int[2];
        target.getLocationOnScreen(contentOffset);

        int[] relativeLocation = new int[2];
        // Example: absolute x 100, target on screen at 40, base at 10 gives 100 - 40 + 10 = 70.
        relativeLocation[0] = absoluteLocation[0] - contentOffset[0] + realScreenLocation[0];
        relativeLocation[1] = absoluteLocation[1] - contentOffset[1] + realScreenLocation[1];
        return relativeLocation;
    }

    /**
     * Converts pixels to density-independent pixels.
     *
     * @param pixels  the size of a dimension in pixels.
     * @param context the context.
     * @return the number of density-independent pixels.
     */
    public static int pxToDp(Context context, int pixels) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        // The scale factor is densityDpi over 160. At 480 dpi the density is 3, so 300 px rounds
        // to 100 dp.
        float density = densityDpi / 160f;
        return Math.round(pixels / density);
    }

    /**
     * Returns the location within the relative view.
     *
     * @param absolutePoint the absolute position.
     * @param targetView    the view whose location to report.
     * @param relativeWith  the view whose location to report relative to.
     * @return the location within the relative view.
     */
    public static Point getRelativePoint(Point absolutePoint, View targetView, View relativeWith) {
        int[] targetViewOffset = new int[2];
        int[] relativeWithOffset = new int[2];
        targetView.getLocationOnScreen(targetViewOffset);
        relativeWith.getLocationOnScreen(relativeWithOffset);
        // Example: absolute x 50, relativeWith on screen at 20, target at 5 gives 50 - 20 + 5 =
        // 35.
        int x = absolutePoint.x - relativeWithOffset[0] + targetViewOffset[0];
        int y = absolutePoint.y - relativeWithOffset[1] + targetViewOffset[1];
        return new Point(x, y);
    }

    /**
     * @return true if the platform supports gesture navigation and it is on.
     */
    public static boolean isGestureNavigationOn(Activity activity) {
        // Gesture navigation arrived with Android 10, so earlier releases report false without
        // reading insets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }

        Insets gestureInsets;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets rootInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            // Root insets are null until the decor view is attached to a window. This path logs
            // and answers true.
            if (rootInsets == null) {
                Log.e("RBAKitchenSink", "gestureNavigationIsOn called when not attached to a window");
                return true;
            }
            gestureInsets = rootInsets.getInsets(WindowInsets.Type.systemGestures());
        } else {
            WindowInsets rootInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (rootInsets == null) {
                Log.e("RBAKitchenSink", "gestureNavigationIsOn called when not attached to a window");
                return true;
            }
            //noinspection deprecation
            gestureInsets = rootInsets.getSystemGestureInsets();
        }

        // Only the left and right gesture insets count. A non-zero value on either edge means side
        // swipes belong to the system.
        return gestureInsets.left > 0 || gestureInsets.right > 0;
    }

    /**
     * Get the app version name.
     *
     * @param context the current view context
     * @return The version name, or an empty string if it can't be found
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("RBAKitchenSink", "Couldn't find obtain version number", e);
        }
        // Reached only when the package lookup fails.
        return "";
    }

    /**
     * Get the name of this application.
     *
     * @param context the current view context
     * @return The name of the application
     */
    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is not a string resource, so the plain label is used.
        // Otherwise the resource is resolved in Locale.US, not the device locale.
        return (stringId == 0
                ? applicationInfo.nonLocalizedLabel.toString()
                : getLocalizedString(context, stringId, Locale.US));
    }

    /**
     * Get the device information
     *
     * @param context the current view context
     * @return Build information
     */
    public static String getDeviceInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("Device information\n-------------------------\n");
        builder.append("BOARD: ").append(android.os.Build.BOARD).append("\n");
        builder.append("BOOTLOADER: ").append(Build.BOOTLOADER).append("\n");
        builder.append("BRAND: ").append(Build.BRAND).append("\n");
        builder.append("DEVICE: ").append(Build.DEVICE).append("\n");
        builder.append("DISPLAY: ").append(Build.DISPLAY).append("\n");
        builder.append("FINGERPRINT: ").append(Build.FINGERPRINT).append("\n");
        builder.append("HARDWARE: ").append(Build.HARDWARE).append("\n");
        builder.append("HOST: ").append(Build.HOST).append("\n");
        builder.append("ID: ").append(Build.ID).append("\n");
        builder.append("MANUFACTURER: ").append(Build.MANUFACTURER).append("\n");
        builder.append("MODEL: ").append(Build.MODEL).append("\n");
        builder.append("PRODUCT: ").append(Build.PRODUCT).append("\n");
        builder.append("Android Version: ").append(Build.VERSION.SDK_INT).append("\n");
        File[] directories =
                context.getExternalFilesDirs(Environment.DIRECTORY_PODCASTS);
        // getExternalFilesDirs can hold null entries for storage that is currently unavailable,
        // hence the null check.
        for (File f : directories) {
            if (f != null) {
                builder.append("External Directory Path: ").append(f.getAbsoluteFile());
            }
        }
        return builder.toString();
    }

    /**
     * Get the screen height of the physical device.
     *
     * @param context the current view context
     * @return The height of the screen in pixels
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int heightPx = metrics.heightPixels;

        // getRealSize is looked up reflectively. If the lookup or call fails, the getMetrics
        // height is kept, which may leave out system decoration.
        try {
            Point physicalSize = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(display, physicalSize);
            heightPx = physicalSize.y;
        } catch (Exception ignored) {
        }
        return heightPx;
    }

    /**
     * Retrieves the default currency code.
     *
     * @return The ISO 4217 code.
     */
    public static String getDefaultCurrencyCode() {
        // USD is the fallback. Currency.getInstance throws for a locale without a supported
        // country, and catching Throwable also covers a null currency.
        String currencyCode = "USD";
        try {
            Locale locale = Locale.getDefault();
            Currency currency = Currency.getInstance(locale);
            currencyCode = currency.getCurrencyCode();
        } catch (Throwable t) {
        }
        return currencyCode;
    }

    /**
     * Creates a context with the given locale.
     *
     * @param context The base context
     * @param locale  The locale to set for the returned context
     */
    public static Context createLocalizedContext(Context context, Locale locale) {
        // Copying the configuration leaves the original context's resources untouched. Only the
        // returned context sees the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Converts dp to px.
     *
     * @param context the current view context
     * @param dp      the measurement in dp
     * @return the measurement in px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5,
        // which truncates to 28 px.
        return (int) ((float) dp * density + 0.5F);
    }

    /**
     * The height of the phone's status bar
     *
     * @param context The context to fetch the status bar size from
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The dimension is looked up by name in the framework package. An id of 0 means not found,
        // and the method then reports 0.
        int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            return resources.getDimensionPixelSize(statusBarId);
        }
        return 0;
    }

    /**
     * Retrieve a localized string for the specified locale without changing the configuration of the
     * application.
     *
     * @param context  the current view context
     * @param resId    the string resource id
     * @param locale The locale used to retrieve the given string
     * @return the localized string
     */
    public static String getLocalizedString(Context context, int resId, Locale locale) {
        return createLocalizedContext(context, locale).getResources().getString(resId);
    }

    /**
     * Get the device MCC and MNC
     *
     * @param context The context to fetch the mcc and mnc from
     * @return The MCC and MNC Code
     */
    public static String getNetworkOperatorInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        TelephonyManager telManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        builder.append("Networking information\n-------------------------\n");
        // The operator string joins MCC and MNC, for example 310 and 260 give "310260". It can be
        // empty when no network is registered.
        builder.append("network operator: ").append(telManager.getNetworkOperator()).append("\n");
        builder
                .append("network operator name: ")
                .append(telManager.getNetworkOperatorName())
                .append("\n");
        return builder.toString();
    }

    /**
     * Applies the {@link UnderlineSpan} to text input.
     *
     * @param text the text to underline.
     * @return         the underlined text.
     */
    public static SpannableString underlineText(String text) {
        SpannableString spanString = new SpannableString(text);
        // The span covers the whole text, so an empty string gets a zero-length span.
        spanString.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        return spanString;
    }

    /**
     * Provides a user agent string made of the app name, app version and Android release.
     * @param context the current view context
     * @return A formatted user agent string.
     */
    public static String getUserAgent(Context context) {
        String androidVersion = "Android " + android.os.Build.VERSION.RELEASE;
        String appName = getAppLabel(context);
        String appVersion = getAppVersionName(context);
        // Example: a label Demo, version 1.2 and release 13 give "Demo/1.2 (Android 13)".
        return appName + "/" + appVersion + " (" + androidVersion + ")";
    }

    public static boolean hasAccelerometer(final Context context) {
        final SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A device with no default accelerometer yields null, which is reported as false.
        return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    public static boolean isAppStarted() {
        // This reflects the whole process, not one activity.
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    public static boolean isBackgroundRestricted(Context context) {
        // ActivityManager.isBackgroundRestricted exists only from API 28.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isBackgroundRestricted();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        final NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Checks whether the context is missing or is an activity that is destroyed or finishing.
     */
    public static boolean isContextDestroyed(final Context context) {
        // A finishing activity counts as destroyed too. A non-activity context is treated as live
        // whenever it is non-null, and a null one counts as destroyed.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return (activity.isDestroyed() || activity.isFinishing());
        } else {
            return context == null;
        }
    }

    public static boolean isDevicePlugged(Context context) {
        // A null receiver returns the sticky battery broadcast without registering anything. A
        // missing extra reads -1, and 0 means on battery, so only a positive plug type counts.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged > 0;
    }

    public static boolean isDarkMode(final Context context) {
        // An explicit app-wide AppCompat night mode wins. Other modes, such as following the
        // system, fall back to the configuration, where an undefined night flag yields false.
        int defaultMode = AppCompatDelegate.getDefaultNightMode();
        if (defaultMode == AppCompatDelegate.MODE_NIGHT_YES) {
            return true;
        } else if (defaultMode == AppCompatDelegate.MODE_NIGHT_NO) {
            return false;
        } else {
            int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                return true;
            } else if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
                return false;
            }
            return false;
        }
    }

    /**
     * Checks if picture in picture is allowed.
     *
     * @return {@code true} if picture in picture is allowed, {@code false} otherwise.
     */
    public static boolean isPictureInPictureAllowed(final Context context) {
        AppOpsManager appOpsManager =
                (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return false;
        }

        // checkOpNoThrow returns a mode instead of throwing. MODE_DEFAULT and every other mode
        // count as not allowed.
        int mode =
                appOpsManager.checkOpNoThrow(
                        AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isWifiConnected(Context context) {
        final NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Wi-Fi counts only when it is the active network. A Wi-Fi link behind another active
        // network reports false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting()  && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
