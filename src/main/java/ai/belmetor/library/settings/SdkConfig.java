/*
 * Holds the SDK's runtime configuration as one process-wide mutable object: flags, colors,
 * callbacks, locale, masked views, custom data and attachments. getInstance creates it lazily with
 * double-checked locking. resetInstance drops it, so the next getInstance builds a fresh object
 * with the constructor's defaults. Most members are plain setters and getters on unsynchronized
 * fields. A few getters derive their result instead: the primary color defers to the theme,
 * invocation events fall back to shake, and the locale falls back through the context to the JVM
 * default.
 */
package ai.belmetor.library.settings;

import ai.belmetor.library.Feature;
import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.OnSdkDismissCallback;
import ai.belmetor.library.OnSdkInvokedCallback;
import ai.belmetor.library.ReproConfigurations;
import ai.belmetor.library.internal.storage.AttachmentsUtility;
import ai.belmetor.library.invocation.BelmetorInvocationEvent;
import ai.belmetor.library.invocation.OnInvokeCallback;
import ai.belmetor.library.invocation.util.BelmetorVideoRecordingButtonPosition;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.model.Report;
import ai.belmetor.library.ui.onboarding.WelcomeMessage;
import ai.belmetor.library.ui.onboarding.utils.OnboardingStateUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.WeakHashMap;

public class SdkConfig {
    /**
     * Volatile so that the unlocked null check in getInstance cannot observe a partly constructed
     * object.
     */
    private static volatile SdkConfig instance;
    /**
     * Read by isEnabled. It starts false and is independent of active, which starts true.
     */
    private boolean enabledFlag;
    private int screenOrientation;
    private boolean floatingButtonEnabled;
    private boolean screenshotEnabled;
    private boolean videoEnabled;
    private boolean logsEnabled;
    private long timeout;
    private boolean consoleLogsEnabled;
    private boolean userStepsEnabled;
    private boolean autoMasking;
    private boolean welcomeEnabled;
    private Report.OnReportCreatedListener reportCreatedListener;
    private BelmetorCustomTextPlaceHolder textPlaceHolder;
    private Feature.State featureState;
    /**
     * Backed by a WeakHashMap, so the set alone does not keep a view alive, and entries drop out
     * once a view is garbage-collected.
     */
    private final Collection maskedViews;
    /**
     * The only volatile instance field, so a write from one thread is visible to readers on other
     * threads without locking.
     */
    private volatile boolean replayEnabled;
    private boolean proactiveEnabled;
    private BelmetorTheme theme;
    private int sessionLimit;
    private boolean restoreEnabled;
    private boolean autoStartEnabled;
    private boolean crashReporting;
    private boolean screenCaptureEnabled;
    private boolean active;
    private float threshold;
    private boolean floatingButtonVisible;
    private boolean anonymizeEnabled;
    private boolean trackLocation;
    private boolean dismissEnabled;
    private int bufferSize;
    private int screenshotQuality;
    private BelmetorVideoRecordingButtonPosition videoButtonPosition;
    private BelmetorInvocationEvent[] invocationEvents;
    private ArrayList customData;
    /**
     * Maps each attachment Uri to its name in insertion order; addAttachment keeps it to at most
     * three entries.
     */
    private final LinkedHashMap attachments;
    /**
     * Package-private, so code in this package can change it without going through the setter.
     */
    int maxReproSteps;
    /**
     * Fixed at 30000 in the constructor and reported by getDefaultTimeout. It is separate from
     * timeout, which stays 0 until setTimeout is called.
     */
    private final int timeoutLimit;
    private OnInvokeCallback invokeCallback;
    private OnSdkInvokedCallback invokedCallback;
    private OnSdkDismissCallback dismissCallback;
    private Bitmap icon;
    private int primaryColor;
    private int secondaryColor;
    private WelcomeMessage.State welcomeState;
    private BelmetorColorTheme colorTheme;
    private Bitmap previewImage;
    private ReproConfigurations reproConfigurations;
    private String userIdentifier;
    private String appVersion;
    /**
     * An explicit override that resolveLocale prefers; null means fall back to the context.
     */
    private Locale locale;
    /**
     * Stored and returned as given; resolveLocale does not read it.
     */
    private Locale currentLocale;

    public int getDefaultTimeout() {
        return timeoutLimit;
    }

    public void setPrimaryColor(int color) {
        this.primaryColor = color;
    }

    public void setAutoStartEnabled(boolean enabled) {
        this.autoStartEnabled = enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSecondaryColor(int color) {
        this.secondaryColor = color;
    }

    public void setCrashReporting(boolean enabled) {
        this.crashReporting = enabled;
    }

    public int getScreenshotQuality() {
        return this.screenshotQuality;
    }

    public float getThreshold() {
        return this.threshold;
    }

    public void setEnabledFlag(boolean enabled) {
        this.enabledFlag = enabled;
    }

    public BelmetorTheme getTheme() {
        return this.theme;
    }

    public String getUserIdentifier() {
        return this.userIdentifier;
    }

    public void setFloatingButtonVisible(boolean visible) {
        this.floatingButtonVisible = visible;
    }

    public void setTrackLocation(boolean enabled) {
        this.trackLocation = enabled;
    }

    public void setDismissEnabled(boolean enabled) {
        this.dismissEnabled = enabled;
    }

    public void setReplayEnabled(boolean enabled) {
        this.replayEnabled = enabled;
    }

    public void setMaxReproSteps(int steps) {
        this.maxReproSteps = steps;
    }

    public void setScreenCaptureEnabled(boolean enabled) {
        this.screenCaptureEnabled = enabled;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setBufferSize(int size) {
        this.bufferSize = size;
    }

    public void setProactiveEnabled(boolean enabled) {
        this.proactiveEnabled = enabled;
    }

    public void setRestoreEnabled(boolean enabled) {
        this.restoreEnabled = enabled;
    }

    public void setUserStepsEnabled(boolean enabled) {
        this.userStepsEnabled = enabled;
    }

    public void clearAttachments() {
        if (this.attachments != null) {
            this.attachments.clear();
        }

    }

    public void setLogsEnabled(boolean enabled) {
        this.logsEnabled = enabled;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setUserIdentifierValue(String identifier) {
        this.userIdentifier = identifier;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setScreenshotQuality(int quality) {
        this.screenshotQuality = quality;
    }

    public void setAnonymizeEnabled(boolean enabled) {
        this.anonymizeEnabled = enabled;
    }

    public void setInvokeCallback(OnInvokeCallback callback) {
        this.invokeCallback = callback;
    }

    public void setInvokedCallback(OnSdkInvokedCallback callback) {
        this.invokedCallback = callback;
    }

    /**
     * Lookup order: the explicitly set locale, then the first locale of the context's
     * configuration, then Locale.getDefault when context is null.
     */
    public Locale resolveLocale(Context context) {
        if (this.locale != null) {
            return this.locale;
        } else {
            return context != null ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
        }
    }

    public void setCurrentLocale(Locale locale) {
        this.currentLocale = locale;
    }

    /**
     * Ignores a null array, null entries and the literal string "null". For example, ("a", null,
     * "null", "b") appends only a and b, keeping order and any duplicates.
     */
    public void addCustomData(String... values) {
        if (this.customData != null && values != null) {
            String[] items = values;
            int count = values.length;

            for (int index = 0; index < count; ++index) {
                String customDatum = items[index];
                if (customDatum != null && !customDatum.equals("null")) {
                    this.customData.add(customDatum);
                }
            }
        }

    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setTextPlaceHolder(BelmetorCustomTextPlaceHolder placeHolder) {
        this.textPlaceHolder = placeHolder;
    }

    public void setDismissCallback(OnSdkDismissCallback callback) {
        this.dismissCallback = callback;
    }

    public void setScreenshotEnabled(boolean enabled) {
        this.screenshotEnabled = enabled;
    }

    public void setReportCreatedListener(Report.OnReportCreatedListener listener) {
        this.reportCreatedListener = listener;
    }

    public void setFeatureState(Feature.State state) {
        this.featureState = state;
    }

    /**
     * A null varargs array is treated as empty. Because the backing is a set, adding a view
     * already present changes nothing.
     */
    public void addMaskedViews(View... views) {
        View[] viewArray;
        if (views != null) {
            viewArray = views;
        } else {
            viewArray = new View[0];
        }

        this.maskedViews.addAll(Arrays.asList(viewArray));
    }

    public void setSessionLimit(int limit) {
        this.sessionLimit = limit;
    }

    public void setColorTheme(BelmetorColorTheme theme) {
        this.colorTheme = theme;
    }

    public void setPreviewImage(Bitmap image) {
        this.previewImage = image;
    }

    public void setReproConfigurations(ReproConfigurations configurations) {
        this.reproConfigurations = configurations;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setVideoButtonPosition(BelmetorVideoRecordingButtonPosition position) {
        this.videoButtonPosition = position;
    }

    /**
     * Stores the caller's array without copying, so later changes to it show through
     * getInvocationEvents. Passing null restores the shake fallback.
     */
    public void setInvocationEvents(BelmetorInvocationEvent... events) {
        this.invocationEvents = events;
    }

    public void setTheme(BelmetorTheme theme) {
        this.theme = theme;
    }

    public void setAppVersion(String version) {
        this.appVersion = version;
    }

    /**
     * Several defaults differ from Java's zero values. active, console logs, replay, proactive,
     * floating-button visibility, anonymize and dismiss start true. sessionLimit and maxReproSteps
     * start at 2, bufferSize at 500, threshold at 1.0 and screenshotQuality at -1. timeout and
     * enabledFlag keep their zero values.
     */
    private SdkConfig() {
        this.primaryColor = -12869123;
        this.secondaryColor = -3815737;
        this.colorTheme = BelmetorColorTheme.BelmetorColorThemeLight;
        this.timeoutLimit = 30000;
        this.active = true;
        this.screenOrientation = -2;
        this.floatingButtonEnabled = false;
        this.screenshotEnabled = false;
        this.videoEnabled = false;
        this.logsEnabled = false;
        this.consoleLogsEnabled = true;
        this.userStepsEnabled = false;
        this.autoMasking = false;
        this.welcomeEnabled = false;
        this.welcomeState = WelcomeMessage.State.LIVE;
        this.featureState = Feature.State.DISABLED;
        this.maskedViews = Collections.newSetFromMap(new WeakHashMap<>());
        this.replayEnabled = true;
        this.proactiveEnabled = true;
        this.userIdentifier = null;
        this.theme = null;
        this.sessionLimit = 2;
        this.restoreEnabled = false;
        this.maxReproSteps = 2;
        this.autoStartEnabled = false;
        this.crashReporting = false;
        this.screenCaptureEnabled = false;
        this.threshold = 1.0F;
        this.floatingButtonVisible = true;
        this.anonymizeEnabled = true;
        this.trackLocation = false;
        this.dismissEnabled = true;
        this.appVersion = null;
        this.bufferSize = 500;
        this.screenshotQuality = -1;
        this.videoButtonPosition = BelmetorVideoRecordingButtonPosition.BOTTOM_RIGHT;
        this.invocationEvents = null;
        this.customData = new ArrayList<>();
        // Sized for the three entries that addAttachment allows.
        this.attachments = new LinkedHashMap<>(3);
    }

    /**
     * Only clears the reference. Code still holding the old object keeps using its state, while
     * the next getInstance builds a new object with default values.
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * The common path reads the volatile field without locking. The inner check under the class
     * lock stops two racing threads from both constructing.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }

        return instance;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public boolean isAnonymizeEnabled() {
        return this.anonymizeEnabled;
    }

    public boolean isFloatingButtonVisible() {
        return this.floatingButtonVisible;
    }

    public int getSecondaryColor() {
        return this.secondaryColor;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this configuration.
     */
    public ArrayList getCustomData() {
        return this.customData;
    }

    public BelmetorColorTheme getColorTheme() {
        return this.colorTheme;
    }

    public BelmetorVideoRecordingButtonPosition getVideoButtonPosition() {
        return this.videoButtonPosition;
    }

    public boolean isScreenshotEnabled() {
        return this.screenshotEnabled;
    }

    public boolean isLogsEnabled() {
        return this.logsEnabled;
    }

    public boolean isRestoreEnabled() {
        return this.restoreEnabled;
    }

    public boolean isScreenCaptureEnabled() {
        return this.screenCaptureEnabled;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isProactiveEnabled() {
        return this.proactiveEnabled;
    }

    public boolean isCrashReporting() {
        return this.crashReporting;
    }

    public boolean isAutoMasking() {
        return this.autoMasking;
    }

    /**
     * Converts the stored WelcomeMessage.State to an int code through OnboardingStateUtils instead
     * of exposing the enum.
     */
    public int getWelcomeState() {
        return OnboardingStateUtils.toStateCode(this.welcomeState);
    }

    public boolean isWelcomeEnabled() {
        return this.welcomeEnabled;
    }

    public boolean isEnabled() {
        return this.enabledFlag;
    }

    public boolean isVideoEnabled() {
        return this.videoEnabled;
    }

    public boolean isFloatingButtonEnabled() {
        return this.floatingButtonEnabled;
    }

    public boolean isUserStepsEnabled() {
        return this.userStepsEnabled;
    }

    public boolean isReplayEnabled() {
        return this.replayEnabled;
    }

    public void clearMaskedViews() {
        this.maskedViews.clear();
    }

    /**
     * Restores the same -2 that the constructor sets.
     */
    public void resetScreenOrientation() {
        this.screenOrientation = -2;
    }

    /**
     * Replaces the list instead of clearing it, so a list handed out earlier by getCustomData
     * keeps its entries.
     */
    public void resetCustomData() {
        this.customData = new ArrayList<>();
    }

    /**
     * A file that fails AttachmentsUtility.validateFileSize against 5.0 is dropped without any
     * signal to the caller.
     */
    public void addAttachment(Uri uri, String name) {
        if (this.attachments != null && AttachmentsUtility.validateFileSize(uri, 5.0)) {
            // At most three attachments are kept; the oldest one makes room for a new uri
            if (this.attachments.size() == 3 && !this.attachments.containsKey(uri)) {
                // Oldest means first inserted: LinkedHashMap iterates in insertion order, and
                // re-putting an existing key keeps its place. With A, B and C stored, adding D
                // evicts A, while adding B again only replaces B's name.
                Uri oldest = (Uri) this.attachments.keySet().iterator().next();
                this.attachments.remove(oldest);
            }

            this.attachments.put(uri, name);
        }

    }

    public boolean isTrackLocation() {
        return this.trackLocation;
    }

    /**
     * A null array removes nothing, and views not in the set are ignored.
     */
    public void removeMaskedViews(View... views) {
        View[] viewArray;
        if (views != null) {
            viewArray = views;
        } else {
            viewArray = new View[0];
        }

        this.maskedViews.removeAll(Arrays.asList(viewArray));
    }

    public boolean isDismissEnabled() {
        return this.dismissEnabled;
    }

    /**
     * After this call, getInvocationEvents reports the shake fallback again.
     */
    public void resetInvocationEvents() {
        this.invocationEvents = null;
    }

    public boolean isAutoStartEnabled() {
        return this.autoStartEnabled;
    }

    public Locale getCurrentLocale() {
        return this.currentLocale;
    }

    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    public Feature.State getFeatureState() {
        return this.featureState;
    }

    public BelmetorCustomTextPlaceHolder getTextPlaceHolder() {
        return this.textPlaceHolder;
    }

    public Bitmap getPreviewImage() {
        return this.previewImage;
    }

    public void setAutoMasking(boolean enabled) {
        this.autoMasking = enabled;
    }

    public void setWelcomeEnabled(boolean enabled) {
        this.welcomeEnabled = enabled;
    }

    /**
     * Returns the live map, not a copy; the three-entry limit is applied only inside
     * addAttachment.
     */
    public LinkedHashMap getAttachments() {
        return this.attachments;
    }

    public void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;
    }

    public void setFloatingButtonEnabled(boolean enabled) {
        this.floatingButtonEnabled = enabled;
    }

    /**
     * A null array, either the initial state or after resetInvocationEvents, yields a new
     * one-element array holding SHAKE on each call. A set array, even an empty one, is returned as
     * is.
     */
    public BelmetorInvocationEvent[] getInvocationEvents() {
        return this.invocationEvents != null ? this.invocationEvents : new BelmetorInvocationEvent[]{BelmetorInvocationEvent.SHAKE};
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public int getMaxReproSteps() {
        return this.maxReproSteps;
    }

    public OnInvokeCallback getInvokeCallback() {
        return this.invokeCallback;
    }

    public Report.OnReportCreatedListener getReportCreatedListener() {
        return this.reportCreatedListener;
    }

    public OnSdkDismissCallback getDismissCallback() {
        return this.dismissCallback;
    }

    public OnSdkInvokedCallback getInvokedCallback() {
        return this.invokedCallback;
    }

    public int getSessionLimit() {
        return this.sessionLimit;
    }

    /**
     * The theme's primary color wins when a theme is set and its color is non-zero, so zero counts
     * as unset. For example, with no theme or a theme color of 0, the value from setPrimaryColor
     * (or the constructor default) is returned.
     */
    public int getPrimaryColor() {
        return this.theme != null && this.theme.getPrimaryColor() != 0 ? this.theme.getPrimaryColor() : this.primaryColor;
    }

    /**
     * Returns the set itself, whose entries can disappear between calls as views are
     * garbage-collected.
     */
    public Collection getMaskedViews() {
        return this.maskedViews;
    }

    public ReproConfigurations getReproConfigurations() {
        return this.reproConfigurations;
    }

    /**
     * The value is -2 until setScreenOrientation is called, and again after
     * resetScreenOrientation.
     */
    public int getScreenOrientation() {
        return this.screenOrientation;
    }
}
