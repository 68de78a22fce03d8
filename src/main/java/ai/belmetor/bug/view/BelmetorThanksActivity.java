/*
 * Shows a confirmation screen after a report is sent, then closes itself. onCreate applies the
 * locale, optional fullscreen and a font theme before inflating the layout. populateViews then
 * fills the header, message and icon with localized, placeholder-overridable text and
 * primary-color tinting, and makes a tap on the container close the screen. onResume schedules an
 * automatic close after four seconds and onPause cancels it, so the timer runs only while the
 * screen is in the foreground. onStart sends a TalkBack announcement built from the shown texts.
 */
package ai.belmetor.bug.view;

import ai.belmetor.library.BelmetorColorTheme;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library._InstabugActivity;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.Colorizer;
import ai.belmetor.library.util.InstabugAppData;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.PlaceHolderUtils;
import ai.belmetor.library.util.ThemeApplier;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;

import unnamed.AccessibilityUtils;
import unnamed.ActivitySetup;
import unnamed.DrawableRes;
import unnamed.FullscreenHelper;
import unnamed.InsetsHelper;
import unnamed.LayoutRes;
import unnamed.ResourceIds2;
import unnamed.StringIds;
import unnamed.SdkThemeStyles;
import unnamed.ViewAccessibilityUtils;

public class BelmetorThanksActivity extends AppCompatActivity implements _InstabugActivity {
    /**
     * The runnable is kept in a field because each evaluation of a method reference makes a new
     * object. removeCallbacks only cancels the same instance that postDelayed queued.
     */
    private final Handler closeHandler = new Handler(Looper.getMainLooper());
    private final Runnable closeRunnable = this::closeWithResult;
    private void applyWindowInsets(View rootView) {
        // Insets are applied only above UPSIDE_DOWN_CAKE, that is API 35 and up. A null root is
        // skipped.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE && rootView != null) {
            InsetsHelper.applyInsets(
                    rootView, true, true, true, true,
                    WindowInsetsCompat.Type.systemBars()
            );
        }
    }

    private void populateViews() {
        // The message is looked up under a custom-text key. The localized app-name sentence from
        // getAppNameOrDefault is passed as the second argument.
        String formattedText = PlaceHolderUtils.getPlaceHolder(
                BelmetorCustomTextPlaceHolder.Key.REPORT_SUCCESSFULLY_SENT,
                getAppNameOrDefault()
        );
        TextView tvThanks = findViewById(ResourceIds2.thanksMessage);
        if (tvThanks != null) {
            tvThanks.setText(formattedText);
        }
        TextView tvHeader = findViewById(ResourceIds2.successHeader);
        if (tvHeader != null) {
            String headerText = PlaceHolderUtils.getPlaceHolder(
                    BelmetorCustomTextPlaceHolder.Key.SUCCESS_DIALOG_HEADER,
                    LocaleUtils.getLocaleStringResource(InstabugCore.getLocale(this), StringIds.successHeader, this)
            );
            tvHeader.setText(headerText);

            // Only the light theme uses the primary color for the header. Every other theme gets
            // white.
            if (InstabugCore.getTheme() == BelmetorColorTheme.BelmetorColorThemeLight) {
                tvHeader.setTextColor(InstabugCore.getPrimaryColor());
            } else {
                tvHeader.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            }
        }

        ImageView icon = findViewById(ResourceIds2.successIcon);
        if (icon != null) {
            icon.setColorFilter(InstabugCore.getPrimaryColor());
            // The background drawable is tinted with the primary color. If the resource resolves
            // to null, the icon keeps its previous background.
            Drawable drawable = ContextCompat.getDrawable(this, DrawableRes.successBackground);
            if (drawable != null) {
                icon.setBackgroundDrawable(Colorizer.getPrimaryColorTintedDrawable(drawable));
            }
        }

        View rootView = findViewById(ResourceIds2.container);
        applyWindowInsets(rootView);
        setAccessibilityFocus(rootView);
        // A tap anywhere in the container closes the screen at once, the same way the timer does.
        rootView.setOnClickListener(this::onCloseClicked);

        // This runs after the colors above are set, so any background or text style from the SDK
        // theme is applied on top of them.
        applyTheme(findViewById(ResourceIds2.root), tvHeader, tvThanks);
    }

    private void closeWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
        // The fade animation is set after finish so that it applies to this activity's exit.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Builds the localized sent-message sentence with the app name filled in. When the manifest
     * label is missing, it logs a warning and substitutes "App".
     */
    public String getAppNameOrDefault() {
        InstabugAppData appData = new InstabugAppData(getApplicationContext());

        String appName = appData.getAppName();
        if (appName == null) {
            BelmetorSDKLogger.w("BELMETOR-BR", "It seems app:name isn't defined in your manifest. Using a generic name instead");
        }

        return LocaleUtils.getLocaleStringResource(
                InstabugCore.getLocale(this),
                StringIds.reportSentMessage,
                this,
                appName == null ? "App" : appName
        );
    }

    public void applyTheme(View rootView, TextView tvHeader, TextView tvThanks) {
        // A null theme leaves the layout's own styling untouched. A background color of 0 is
        // treated as unset and not applied.
        BelmetorTheme theme = SettingsManager.getInstance().getIBGTheme();
        if (theme != null) {
            if (rootView != null && theme.getBackgroundColor() != 0) {
                rootView.setBackgroundColor(theme.getBackgroundColor());
            }
            ThemeApplier.applyPrimaryTextStyle(tvHeader, theme);
            ThemeApplier.applySecondaryTextStyle(tvThanks, theme);
        }
    }

    public void setAccessibilityFocus(View view) {
        ViewAccessibilityUtils.requestAccessibilityFocus(view);
    }

    public final void onCloseClicked(View v) {
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup and locale run before super.onCreate. setTheme comes before setContentView so the
        // inflated views pick up the chosen theme.
        ActivitySetup.prepare(this);
        LocaleUtils.setLocale(this, InstabugCore.getLocale(this));
        super.onCreate(savedInstanceState);

        if (InstabugCore.isFullScreen()) {
            FullscreenHelper.enableFullscreen(getWindow());
        }

        setTheme(SdkThemeStyles.getFontThemeColor(InstabugCore.getTheme()));
        setContentView(LayoutRes.thanksLayout);

        populateViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Close automatically after 4 seconds
        closeHandler.removeCallbacks(closeRunnable);
        closeHandler.postDelayed(closeRunnable, 4000L);
    }

    @Override
    public void onPause() {
        // Cancelling here stops the activity from finishing while it is in the background. The
        // next onResume starts a full four seconds again.
        closeHandler.removeCallbacks(closeRunnable);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // The announcement text is the generic success string, then the header, then the subtitle.
        // Each view's text is added only if that view is found.
        if (AccessibilityUtils.isTalkBackEnabled()) {
            AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain();
            accessibilityEvent.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);

            accessibilityEvent.setClassName(this.getClass().getName());
            accessibilityEvent.setPackageName(this.getPackageName());

            String announcement =
                    LocaleUtils.getLocaleStringResource(
                            InstabugCore.getLocale(this),
                            StringIds.successAnnouncement,
                            this
                    );

            accessibilityEvent.getText().add(announcement);

            TextView headerText = findViewById(ResourceIds2.successHeader);
            if (headerText != null) {
                accessibilityEvent.getText().add(headerText.getText());
            }

            TextView thanksText = findViewById(ResourceIds2.thanksSubtitle);
            if (thanksText != null) {
                accessibilityEvent.getText().add(thanksText.getText());
            }

            final AccessibilityManager accessibilityManager =
                    (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
            accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
        }
    }
}
