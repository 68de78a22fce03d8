/*
 * Builds the app-wide settings screen and keeps it in step with the stored settings.
 * onCreatePreferences inflates the preference XML, wires each preference through the setup methods
 * into the public fields, and registers result launchers. The update methods then recompute
 * switches, visibility and summaries from the PodcastSettings that getDownloader() returns, on
 * every onResume and whenever that object notifies settingsChangeListener between onResume and
 * onPause. Update methods read fields that only the setup methods assign, so setup must come
 * first. Both permission launchers are created in the constructor because
 * registerForActivityResult must be called before the fragment reaches the created state.
 */
package com.dranerex.podcastguru.fragment.settings;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.BecomeVipActivity;
import com.dranerex.podcastguru.activity.PodchaserSignInActivity;
import com.dranerex.podcastguru.activity.profile.SignInActivity;
import com.dranerex.podcastguru.activity.profile.UserProfileActivity;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerConfigurationActivity;
import com.dranerex.podcastguru.activity.v4v.V4VConfigurationActivity;
import com.dranerex.podcastguru.activity.v4v.V4VSignInActivity;
import com.dranerex.podcastguru.dialog.WarnExternalStorageDialogFragment;
import com.dranerex.podcastguru.fragment.base.BasePreferenceFragmentCompat;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;
import com.dranerex.podcastguru.ui.SpeedControlFragment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;

import unnamed.AlbyRepository;
import unnamed.AndroidUtils;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.AppComponents;
import unnamed.ParamsBuilder;
import unnamed.Analytics;
import unnamed.AutoDownloadMode;
import unnamed.BillingManager;
import unnamed.MiniPlayerInsetProvider;
import unnamed.CopyPodcastsTask;
import unnamed.CountryCode;
import unnamed.DarkModeOption;
import unnamed.DebugLogger;
import unnamed.DownloadPaths;
import unnamed.PodcastSettings;
import unnamed.FirebaseAuthHelper;
import unnamed.HttpUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.NotificationChannelHelper;
import unnamed.PodchaserManager;
import unnamed.PodcastHelper;
import unnamed.MiniPlayerInsetListener;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import unnamed.StorageLocationManager;
import com.bumptech.glide.request.transition.Transition;
import unnamed.ValuePaymentManager;
import android.text.style.ImageSpan;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;

public class SettingsFragment extends BasePreferenceFragmentCompat implements MiniPlayerInsetListener {

    /**
     * Log tag used by the error messages below.
     */
    public static final String TAG = "SettingsFragment";

    /**
     * Whatever Boolean it receives, it reruns refreshSettingsState. It is added in onResume and
     * removed in onPause, so it only fires while the fragment is resumed.
     */
    public final Consumer<Boolean> settingsChangeListener = changed -> refreshSettingsState();

    public PreferenceCategory cloudSyncWarnCategory;
    public PreferenceCategory vipCategory;
    public Preference globalPlaybackSpeedPreference;
    public EditTextPreference skipBackStepPreference;
    public EditTextPreference skipForwardStepPreference;
    public Preference signedInUserPreference;
    public Preference signInRequiredMsgPreference;
    public ListPreference regionPreference;
    public Preference podchaserNoPreference;
    public Preference podchaserYesPreference;
    public Preference v4vNoPreference;
    public Preference v4vProfilePreference;
    public Preference v4vConfigPreference;
    public SwitchPreferenceCompat externalStorageSwitch;
    public SwitchPreferenceCompat notificationsSwitch;
    public SwitchPreferenceCompat batteryOptimizationsSwitch;
    public ListPreference autoDownloadPreference;
    public ListPreference darkModePreference;
    public Preference updateFrequencyPreference;
    /**
     * Result of the VIP purchase screen; it turns the download manager on only when
     * startBecomeVip(true) set pendingDlManagerEnable.
     */
    public ActivityResultLauncher<Intent> dlManagerResultLauncher;
    /**
     * Final and assigned in the constructor, like bluetoothPermissionLauncher, since registration
     * has to happen before the fragment is created.
     */
    public final ActivityResultLauncher<String> notificationPermissionLauncher;
    public SwitchPreferenceCompat cloudSyncSwitch;
    public SwitchPreferenceCompat dlManagerSwitch;
    public Preference dlManagerConfigPreference;
    /**
     * Set by startBecomeVip and cleared after every result of the purchase screen, so one purchase
     * flow can enable the download manager at most once.
     */
    public boolean pendingDlManagerEnable;
    public ActivityResultLauncher<Intent> podchaserLinkLauncher;
    public SwitchPreferenceCompat allowExternalPlaybackSwitch;
    public final ActivityResultLauncher<String> bluetoothPermissionLauncher;

    public SettingsFragment() {
        // On a grant, the notification channels are registered, which is skipped if the fragment
        // has detached. On a denial, notifications are turned off in settings and on the switch,
        // and a dialog offers the system notification settings through
        // NotificationSettingsListener.
        notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            DebugLogger.debug("PodcastGuru", "askNotificationsPermission granted=" + granted);
            if (granted) {
                if (getContext() != null) {
                    NotificationChannelHelper.registerChannels(getContext());
                }
            } else {
                PodcastSettings downloader = getDownloader();
                downloader.setNotificationsEnabled(false);

                // Null on the network-usage screen, where setupNotifications is not run.
                if (notificationsSwitch != null) {
                    notificationsSwitch.setChecked(false);
                }

                String title = getString(R.string.notification_permission_required);
                String message = getString(R.string.please_enable_notifications);

                showConfirmDialog(title, message, null, getString(R.string.open_settings), getString(R.string.cancel), new NotificationSettingsListener(this));
            }
        });

        // The request is only made when the external-playback switch is unchecked. On denial, the
        // switch is checked again and a dialog without a title offers the app-details screen
        // through AppDetailsSettingsListener.
        bluetoothPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            DebugLogger.debug("PodcastGuru", "Bluetooth permission granted=" + granted);
            if (!granted) {
                allowExternalPlaybackSwitch.setChecked(true);

                String title = null;
                String message = getString(R.string.nearby_devices_permission_required);

                showConfirmDialog(title, message, null, getString(R.string.open_settings), getString(R.string.cancel), new AppDetailsSettingsListener(this));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(R.color.defaultBackground);

        setHasOptionsMenu(true);

        BillingManager billing = BillingManager.getInstance(requireContext());

        // Observing with the view lifecycle owner stops updates once the view is destroyed. Each
        // billing status change rechecks whether a VIP product id exists.
        billing.getStatusLiveData().observe(getViewLifecycleOwner(), status -> updateVipCategoryVisibility());
        setDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_fragment_preferences_list, requireActivity().getTheme()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "Settings");
        // onPause resets this elevation to 0.
        PodcastHelper.setActionBarElevation((AppCompatActivity) getActivity(), getResources().getDimensionPixelSize(R.dimen.pg_toolbar_elevation));

        updateDlManagerState();
        updatePodchaserState();
        updateV4vState();
        updateCloudSyncState();
        updateCloudSyncWarning();
        updatePlaybackSpeedSummary();
        updateVipCategoryVisibility();

        // Applies the activity's current bottom padding; later changes arrive through
        // onMiniPlayerInsetChanged.
        onMiniPlayerInsetChanged(getActivityBottomPadding());

        // Paired with removeListener in onPause, so settings changes only refresh the screen while
        // it is resumed.
        getDownloader().addListener(settingsChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        PodcastHelper.setActionBarElevation((AppCompatActivity) getActivity(), 0);
        getDownloader().removeListener(settingsChangeListener);
    }

    /**
     * Activities that are not a MiniPlayerInsetProvider get no extra padding (0 px).
     */
    public int getActivityBottomPadding() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        } else {
            return 0;
        }
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottomPaddingPx) {
        // getListView can still be null here. Turning clipToPadding off lets rows scroll into the
        // bottom padding instead of being cut off at its edge.
        RecyclerView view = getListView();
        if (view != null) {
            view.setPadding(0, 0, 0, bottomPaddingPx);
            view.setClipToPadding(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hide the Search Menu Item
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);

        // When launched with ACTION_MANAGE_NETWORK_USAGE, the listed categories are removed and
        // none of the per-category setup methods run. Their fields stay null, which is why several
        // update methods return early on a null field.
        if (isManageNetworkUsageIntent()) {
            // Opened from the system's network usage screen: drop these categories
            String hiddenCategories[] = {"pref_podchaser_sign_in", "pref_v4v_sign_in", getString(R.string.pref_category_visual_settings), getString(R.string.pref_category_playback_settings), getString(R.string.pref_category_general_settings), "pref_key_advanced", "pref_category_vip_subscription", "cloud_sync_off_warn_category"};
            for (String hiddenCategory : hiddenCategories) {
                // Each listed key must exist in the preferences XML, since the result is passed
                // straight to removePreference.
                PreferenceCategory category = findPreference(hiddenCategory);
                getPreferenceScreen().removePreference(category);
            }
        } else {
            setupDarkMode();
            setupRegion();
            setupExternalStorage();
            setupBatteryOptimization();
            setupExoPlayer();
            setupPodchaser();
            setupV4v();
            setupNotifications();
            setupSkipSteps();
            setupPlaybackSpeed();
            setupCloudSyncWarning();
            setupVip();
        }

        // Runs in both modes, so every preference it sets up must be outside the categories
        // removed above.
        setupAllPreferences();

        // Created here, during onCreate, which is still early enough for
        // registerForActivityResult.
        dlManagerResultLauncher = createDlManagerLauncher();
        podchaserLinkLauncher = createPodchaserLinkLauncher();
    }

    public final boolean isManageNetworkUsageIntent() {
        // Any RuntimeException counts as not being the network-usage screen, including the
        // NullPointerException from an intent without an action.
        try {
            Intent intent = requireActivity().getIntent();
            return intent.getAction().equals(Intent.ACTION_MANAGE_NETWORK_USAGE);
        } catch (RuntimeException ex) {
            // getAction() may return null
        }

        return false;
    }

    /**
     * Called through settingsChangeListener. It only refreshes the download-manager and cloud-sync
     * items, not the account, VIP or speed items that onResume also updates.
     */
    public final void refreshSettingsState() {
        updateDlManagerState();
        updateCloudSyncState();
        updateCloudSyncWarning();
    }

    public final void openPodchaserProfile() {
        // The key_profile_type extra tells this apart from openSignedInProfile, which passes none,
        // and openV4vProfile, which passes v4v. The context comes from cloudSyncSwitch, so
        // setupCloudSync must have run before this and the other sign-in and profile openers that
        // use it.
        Intent intent = new Intent(cloudSyncSwitch.getContext(), UserProfileActivity.class);
        intent.putExtra("key_profile_type", "podchaser");
        startActivity(intent);
    }

    public final void startPodchaserSignIn() {
        Intent intent = new Intent(requireContext(), PodchaserSignInActivity.class);
        // The result goes to the launcher from createPodchaserLinkLauncher, which only logs it.
        // The rows are refreshed by updatePodchaserState on the next onResume.
        podchaserLinkLauncher.launch(intent);
    }

    public final void startSignIn() {
        Intent intent = new Intent(cloudSyncSwitch.getContext(), SignInActivity.class);
        startActivity(intent);
    }

    public final void openSignedInProfile() {
        Intent intent = new Intent(cloudSyncSwitch.getContext(), UserProfileActivity.class);
        startActivity(intent);
    }

    public final void openV4vProfile() {
        Intent intent = new Intent(cloudSyncSwitch.getContext(), UserProfileActivity.class);
        intent.putExtra("key_profile_type", "v4v");
        startActivity(intent);
    }

    public final void startV4vSignIn() {
        Intent intent = new Intent(requireContext(), V4VSignInActivity.class);
        startActivity(intent);
    }

    public final void startBecomeVip(boolean dlManagerVipLock) {
        // Records whether the purchase came from the download-manager switch;
        // createDlManagerLauncher enables that switch after a successful result only when this is
        // true.
        pendingDlManagerEnable = dlManagerVipLock;
        Intent intent = new Intent(requireContext(), BecomeVipActivity.class);
        dlManagerResultLauncher.launch(intent);
    }

    public final void applyAutoDownloadMode(String value) {
        // Only the summary is set here; the ListPreference stores the value itself when its change
        // listener returns true. An unknown value is logged and the summary stays as it was.
        final AutoDownloadMode mode = AutoDownloadMode.fromValue(getContext(), value);
        if (mode != null) {
            autoDownloadPreference.setSummary(mode.getLabelResId());
        } else {
            DebugLogger.error(TAG, "invalid value \'" + value + "\'");
        }
    }

    public final void applyRegion(String value) {
        final CountryCode countryCode = CountryCode.of(getContext(), value);
        if (countryCode != null) {
            // After a change, the summary shows the CountryCode's value, while setupRegion starts
            // with the list entry text.
            regionPreference.setSummary(countryCode.getValue());
        } else {
            DebugLogger.error(TAG, "invalid value \'" + value + "\'");
        }
    }

    public final void applyDarkMode(DarkModeOption option) {
        darkModePreference.setSummary(option.getLabelResId());
    }

    public final void setupAutoDownload() {
        autoDownloadPreference = findPreference(getString(R.string.pref_auto_download_key));
        // Returning true lets the ListPreference persist the new value.
        autoDownloadPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            applyAutoDownloadMode((String) newValue);
            return true;
        });
        // The initial summary comes from the stored settings, not from the preference's own value.
        autoDownloadPreference.setSummary(getDownloader().getDownloadSettings().getLabelResId());
    }

    public final void setupDarkMode() {
        darkModePreference = findPreference(getString(R.string.pref_dark_mode_key));
        darkModePreference.setOnPreferenceChangeListener((preference, newValue) -> {
            final String value = (String) newValue;
            // Every entry value must parse as an int, because it goes straight to
            // AppCompatDelegate as a night-mode constant. The mode is applied before fromValue
            // validates the value.
            AppCompatDelegate.setDefaultNightMode(Integer.parseInt(value));
            final DarkModeOption option = DarkModeOption.fromValue(getContext(), value);
            if (option != null) {
                applyDarkMode(option);
                return true;
            } else {
                DebugLogger.error(TAG, "invalid value \'" + newValue + "\'");
                // Returning false keeps the previously stored value.
                return false;
            }
        });
        darkModePreference.setSummary(getDownloader().getDarkModeOption().getLabelResId());
    }

    public final void setupCloudSyncWarning() {
        cloudSyncWarnCategory = findPreference("cloud_sync_off_warn_category");
        updateCloudSyncWarning();

        // Enable checks the switch only when enableCloudSync succeeds; otherwise sign-in has been
        // started instead. Ignore stores the suppression and hides the category at once, without
        // waiting for the next update.
        findPreference("cloud_sync_off_warn").setOnPreferenceClickListener(preference -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.enable_cloud_sync);
            builder.setPositiveButton(R.string.enable, (dialog, which) -> {
                boolean enabled = enableCloudSync();
                if (enabled) {
                    cloudSyncSwitch.setChecked(true);
                }
            });
            builder.setNegativeButton(R.string.ignore, (dialog, which) -> {
                getDownloader().suppressCloudSyncOffWarning();
                cloudSyncWarnCategory.setVisible(false);
            }).show();
            return true;
        });
    }

    public final void updateCloudSyncWarning() {
        // Null when setupCloudSyncWarning has not run, as on the network-usage screen, yet
        // onResume and refreshSettingsState still call this.
        if (cloudSyncWarnCategory == null) {
            return;
        }
        cloudSyncWarnCategory.setVisible(getDownloader().isDarkMode());
    }

    public void requestNotificationPermission() {
        // Only on API 33 and newer, where POST_NOTIFICATIONS is a runtime permission, and only
        // when it is not already granted. The outcome arrives in notificationPermissionLauncher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    public final boolean enableCloudSync() {
        // A user who is absent or anonymous is sent to sign-in and false is returned, so a calling
        // change listener rejects the toggle.
        if (FirebaseAuthHelper.isNonAnonymousUser()) {
            AppComponents.enableCloudSync(cloudSyncSwitch.getContext());
            requestNotificationPermission();

            // Posted rather than called directly, so the warning is recomputed after the current
            // preference callback has returned.
            new Handler(Looper.getMainLooper()).post(this::updateCloudSyncWarning);
            return true;
        } else {
            startSignIn();
            return false;
        }
    }

    public final void setupCloudSync() {
        cloudSyncSwitch = findPreference(getString(R.string.pref_enable_cloud_sync_key));
        setTitleWithVipIcon(cloudSyncSwitch, R.string.cloud_sync_title);
        // Turning on needs both a subscription from isCloudSyncAllowed and a non-anonymous user.
        // Without a subscription, the VIP screen opens with pendingDlManagerEnable false and the
        // switch stays off. Turning off is always accepted.
        cloudSyncSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            final boolean enabled = (Boolean) newValue;
            if (enabled) {
                if (isCloudSyncAllowed()) {
                    return enableCloudSync();
                } else {
                    startBecomeVip(false);
                    return false;
                }
            } else {
                AppComponents.disableCloudSync(cloudSyncSwitch.getContext());
                new Handler(Looper.getMainLooper()).post(this::updateCloudSyncWarning);
                return true;
            }
        });

        signedInUserPreference = findPreference("pref_sync_to_cloud_signed_in_user");
        signedInUserPreference.setOnPreferenceClickListener(preference -> {
            openSignedInProfile();
            return true;
        });

        signInRequiredMsgPreference = findPreference("pref_sync_to_cloud_signin_required_msg");
        signInRequiredMsgPreference.setOnPreferenceClickListener(preference -> {
            startSignIn();
            return true;
        });

        // Needs signedInUserPreference and signInRequiredMsgPreference, which are assigned just
        // above.
        updateCloudSyncState();
    }

    public final void updateCloudSyncState() {
        // Recomputed from the subscription and the stored isShowPlayed flag, overriding whatever
        // state the switch last had.
        cloudSyncSwitch.setChecked(isCloudSyncAllowed() && getDownloader().isShowPlayed());

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A null or anonymous Firebase user counts as signed out: the signed-in row is hidden and
        // the sign-in prompt is shown.
        boolean isSignedIn = user != null && !user.isAnonymous();
        signedInUserPreference.setVisible(isSignedIn);
        if (isSignedIn) {
            String name = FirebaseAuthHelper.getUserDisplayName(user);
            // With no display name, the email moves into the title and the summary is blanked.
            if (!TextUtils.isEmpty(name)) {
                signedInUserPreference.setTitle(name);
                signedInUserPreference.setSummary(user.getEmail());
            } else {
                signedInUserPreference.setTitle(user.getEmail());
                signedInUserPreference.setSummary("");
            }

            if (FirebaseAuthHelper.getUserPhotoUrl(user) != null) {
                // Unlike PodchaserImageTarget, this anonymous target has no onLoadStarted
                // override, so only success and failure change the icon.
                Glide.with(this).load(FirebaseAuthHelper.getUserPhotoUrl(user)).placeholder(R.drawable.no_album_art).error(R.drawable.no_album_art).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable d, Transition<? super Drawable> cb) {
                        signedInUserPreference.setIcon(d);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        signedInUserPreference.setIcon(R.drawable.no_album_art);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            } else {
                signedInUserPreference.setIcon(R.drawable.no_album_art);
            }
        }
        signInRequiredMsgPreference.setVisible(!isSignedIn);
        signInRequiredMsgPreference.setVisible(!FirebaseAuthHelper.isNonAnonymousUser());
    }

    public final boolean isValidSkipStep(int step) {
        // Accepts 1 to 60 inclusive; for example 0 and 61 are both rejected.
        return step >= 1 && step <= 60;
    }

    public final void setupSkipSteps() {
        skipBackStepPreference = (EditTextPreference) findPreference(getString(R.string.pref_skip_back_step_key));
        skipBackStepPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                // Numeric input type only shapes the keyboard; the value still arrives as a
                // String, hence the parse below.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        skipBackStepPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // Empty input, or digits beyond the int range, throw NumberFormatException and
                    // get the same toast and rejection. Example: "30" is stored and the summary is
                    // formatted as 30 seconds, while "90" fails the 1 to 60 check.
                    int skipStep = Integer.parseInt((String) newValue);
                    if (isValidSkipStep(skipStep)) {
                        getAppSettings().setSkipBackStep(skipStep);
                        skipBackStepPreference.setSummary(formatSeconds(skipStep));
                        return true;
                    } else {
                        showToastMessage(getString(R.string.invalid_value), Toast.LENGTH_SHORT);
                        return false;
                    }
                } catch (NumberFormatException ex) {
                    showToastMessage(getString(R.string.invalid_value), Toast.LENGTH_SHORT);
                }
                return false;
            }
        });

        skipForwardStepPreference = (EditTextPreference) findPreference(getString(R.string.pref_skip_forward_step_key));
        skipForwardStepPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        skipForwardStepPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // Same parse and 1 to 60 range as the back step, but stored through
                    // setSkipForwardStep.
                    int skipStep = Integer.parseInt((String) newValue);
                    if (isValidSkipStep(skipStep)) {
                        getAppSettings().setSkipForwardStep(skipStep);
                        skipForwardStepPreference.setSummary(formatSeconds(skipStep));
                        return true;
                    } else {
                        showToastMessage(getString(R.string.invalid_value), Toast.LENGTH_SHORT);
                        return false;
                    }
                } catch (NumberFormatException ex) {
                    showToastMessage(getString(R.string.invalid_value), Toast.LENGTH_SHORT);
                }
                return false;
            }
        });

        // Initial summaries come from the stored seconds, not from the EditTextPreference text.
        skipBackStepPreference.setSummary(formatSeconds(getDownloader().getSkipBackSeconds()));
        skipForwardStepPreference.setSummary(formatSeconds(getDownloader().getSkipForwardSeconds()));
    }

    public final String formatSeconds(int seconds) {
        // The count picks the plural form and then fills its placeholder; for example, 1 uses the
        // singular string and 15 the plural one.
        return String.format(getResources().getQuantityString(R.plurals.n_seconds, seconds), seconds);
    }

    public final void setupPlaybackSpeed() {
        globalPlaybackSpeedPreference = findPreference(getString(R.string.pref_global_playback_speed_key));
        globalPlaybackSpeedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Any earlier speed dialog is removed in the same transaction that shows the new
                // one. The transaction is added to the back stack.
                final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                final Fragment prev = getChildFragmentManager().findFragmentByTag("dialog_speed");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                float currentSpeed = getStorageManager().getGlobalPlaybackSpeed();
                // A stored speed outside 0.5 to 3.0, including 0, opens the dialog at 1.0; for
                // example, 0.25 opens at 1.0.
                if ((currentSpeed < 0.5f) || (currentSpeed > 3.0f)) {
                    currentSpeed = 1.0f;
                }
                SpeedControlFragment speedControl = SpeedControlFragment.newInstance(SpeedControlFragment.SpeedTarget.APP_DEFAULT, currentSpeed, null, null);
                speedControl.show(ft, "dialog_speed");
                return true;
            }
        });
    }

    public void updatePlaybackSpeedSummary() {

        if (globalPlaybackSpeedPreference == null) {
            return;
        }

        float currentSpeed = getStorageManager().getGlobalPlaybackSpeed();
        // A stored 0 shows the use_global_settings string. Other values show two decimals with a
        // US-locale point, so 1.5 shows as 1.50x.
        if (currentSpeed == 0.0f) {
            globalPlaybackSpeedPreference.setSummary(R.string.use_global_settings);
        } else {
            globalPlaybackSpeedPreference.setSummary(String.format(Locale.US, "%.2fx", currentSpeed));
        }
    }

    public final void setupRegion() {
        regionPreference = findPreference(getString(R.string.pref_podcasts_region_key));
        // The chosen code is stored by the preference and also in the settings store from
        // AppComponents.
        regionPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            String value = (String) newValue;
            applyRegion(value);
            AppComponents.getInstance().getSettingsStore(requireContext()).setRegionCode(value);
            return true;
        });
        // Starts with the list entry for the current value; after a change, applyRegion replaces
        // it with the CountryCode value.
        regionPreference.setSummary(regionPreference.getEntry());
    }

    public final void setupPodchaser() {
        // Two rows stand for one account: the no row starts sign-in and the yes row opens the
        // profile. updatePodchaserState shows exactly one of them.
        podchaserNoPreference = findPreference("pref_podchaser_no");
        podchaserNoPreference.setOnPreferenceClickListener(preference -> {
            startPodchaserSignIn();
            return true;
        });

        podchaserYesPreference = findPreference("pref_podchaser_yes");
        podchaserYesPreference.setOnPreferenceClickListener(preference -> {
            openPodchaserProfile();
            return true;
        });
    }

    public final void setupV4v() {
        v4vNoPreference = findPreference("pref_v4v_no");
        v4vNoPreference.setOnPreferenceClickListener(preference -> {
            startV4vSignIn();
            return true;
        });

        v4vProfilePreference = findPreference("pref_v4v_yes");
        v4vProfilePreference.setOnPreferenceClickListener(preference -> {
            openV4vProfile();
            return true;
        });

        v4vConfigPreference = findPreference("pref_configure_v4v");
        v4vConfigPreference.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(v4vConfigPreference.getContext(), V4VConfigurationActivity.class);
            startActivity(intent);
            // Returning false lets the preference's default click handling run after the activity
            // has been started.
            return false;
        });

        // Initial visibility only; updateV4vState sets it again on each resume.
        ValuePaymentManager paymentManager = ValuePaymentManager.getInstance(v4vConfigPreference.getContext());
        boolean isV4VAvailable = paymentManager.isAvailable();
        v4vConfigPreference.setVisible(isV4VAvailable);
    }

    public final void setupVip() {
        vipCategory = findPreference("pref_category_vip_subscription");
        // Opens the store's subscription page. When a product id is known, the URL carries that id
        // and this package, both URL-encoded; otherwise it opens the general page.
        vipCategory.findPreference("pref_manage_vip_subscription").setOnPreferenceClickListener(preference -> {
            Context context = vipCategory.getContext();
            String productId = BillingManager.getInstance(context).getVipProductId();
            PodcastHelper.openUrl(context, !TextUtils.isEmpty(productId)
                    ? "https://play.google.com/store/account/subscriptions?sku=" + HttpUtils.urlEncode(productId) + "&package=" + HttpUtils.urlEncode(context.getPackageName())
                    : "https://play.google.com/store/account/subscriptions");
            return true;
        });
        // Hidden while the billing manager has no VIP product id. The billing observer in
        // onCreateView repeats this check on each status change.
        updateVipCategoryVisibility();
    }

    public final void setTitleWithVipIcon(Preference preference, int titleResId) {
        // A trailing space is appended so the image span has a character to cover. For example, a
        // 12-character title becomes 13 characters, and the span covers index 12 to 13.
        SpannableString title = new SpannableString(getString(titleResId) + " ");
        Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.vip_flower_crown_clear);
        int offset = AndroidUtils.dpToPx(getContext(), 4);
        // Shifts the icon 4 dp to the right, leaving a gap after the text; the right edge moves by
        // the same amount, so the width stays intrinsic.
        icon.setBounds(offset, 0, icon.getIntrinsicWidth() + offset, icon.getIntrinsicHeight());
        // Put the VIP icon on the trailing space
        title.setSpan(new ImageSpan(icon), title.length() - 1, title.length(), 34);
        preference.setTitle(title);
    }

    public final void setupExternalStorage() {
        externalStorageSwitch = findPreference(getString(R.string.pref_use_external_storage_key));
        externalStorageSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            // The new value picks the direction. Turning on moves from the internal no-backup
            // directory to the external download path, and turning off moves the other way.
            String internalPodcastDir = DownloadPaths.getNoBackupPodcastDir(requireContext());
            String externalPodcastDir = StorageLocationManager.getInstance(requireContext()).getDownloadPath();
            String oldDir = externalPodcastDir;
            String newDir = internalPodcastDir;

            boolean useExternalStorage = (Boolean) newValue;
            if (useExternalStorage) {
                oldDir = internalPodcastDir;
                newDir = externalPodcastDir;
            }

            // Special case if external is the same as internal
            if (internalPodcastDir.equals(externalPodcastDir)) {
                // Both paths are the same, so there is nothing to move and the toggle is simply
                // accepted.
                return true;
            }

            if (useExternalStorage) {
                WarnExternalStorageDialogFragment dialog = new WarnExternalStorageDialogFragment();
                String finalOldDir = oldDir;
                String finalNewDir = newDir;
                dialog.setListener(() -> {
                    movePodcastsStorage(finalOldDir, finalNewDir, true);
                });
                dialog.show(getParentFragmentManager(), null);
                // Returns false, so the switch keeps its old state. When the dialog's listener
                // runs, movePodcastsStorage checks the switch only after the copy succeeds.
                return false;
            } else {
                // Turning off moves without a warning, and true is returned before the copy
                // finishes. The failure callbacks below set the switch again if the move fails.
                movePodcastsStorage(oldDir, newDir, false);
            }

            return true;
        });
    }

    public final void movePodcastsStorage(String oldDir, String newDir, boolean useExternalStorage) {
        // Create the source directory if it is missing
        File file = new File(oldDir);
        if (!file.exists()) {
            try {
                // forceMkdir also creates missing parent directories. If it fails, the move is
                // abandoned with a toast and the switch is not touched.
                FileUtils.forceMkdir(file);
            } catch (IOException ex) {
                DebugLogger.error(TAG, "failed to create dir: " + oldDir, ex);
                showToastMessage(((Throwable) ex).getMessage(), Toast.LENGTH_SHORT);
                return;
            }
        }

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.moving_podcasts));
        // Not cancelable, so the dialog stays up until one of the callbacks below dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        CopyPodcastsTask task = new CopyPodcastsTask(oldDir, newDir);
        // The first callback handles success and the second failure; both dismiss the progress
        // dialog before anything else.
        task.execute(result -> {
            progressDialog.dismiss();
            externalStorageSwitch.setChecked(useExternalStorage);
            showToastResource(R.string.podcasts_moved, Toast.LENGTH_SHORT);
        }, ex -> {
            progressDialog.dismiss();
            // A CopyException or a lack of space puts the switch back on the old location. A
            // CleanupException leaves it on the new one.
            if (ex instanceof CopyPodcastsTask.CopyException) {
                if (useExternalStorage) {
                    externalStorageSwitch.setChecked(false);
                } else {
                    externalStorageSwitch.setChecked(true);
                }
                // Skips the toast when the fragment has detached during the copy.
                if (getContext() != null) {
                    showToastMessage(((Throwable) ex).getMessage(), Toast.LENGTH_SHORT);
                }
            } else if (ex instanceof CopyPodcastsTask.CleanupException) {
                if (useExternalStorage) {
                    externalStorageSwitch.setChecked(true);
                } else {
                    externalStorageSwitch.setChecked(false);
                }
                if (getContext() != null) {
                    showToastMessage(((Throwable) ex).getMessage(), Toast.LENGTH_SHORT);
                }
            } else if (ex instanceof CopyPodcastsTask.InsufficientSpaceException) {
                // Example: moving 2 GB with 500 MB free sets the switch back to the old location
                // and shows both sizes, formatted by Formatter.formatFileSize, in a long toast.
                externalStorageSwitch.setChecked(!useExternalStorage);
                if (getContext() != null) {
                    final CopyPodcastsTask.InsufficientSpaceException insufficientSpaceException = (CopyPodcastsTask.InsufficientSpaceException) ex;
                    showToastMessage(getString(R.string.not_enough_disk_space_to_copy_files, Formatter.formatFileSize(getContext(), insufficientSpaceException.getRequiredSpace()), Formatter.formatFileSize(getContext(), insufficientSpaceException.getAvailableSpace())), Toast.LENGTH_LONG);
                }
            }
        });
    }


    public final void setupExoPlayer() {
        Preference preference = findPreference(getString(R.string.pref_enable_exoplayer_key));
        // Sends the new value to PodcastAudioService as the extra_use_exoplayer extra with
        // action_use_exoplayer. A detached fragment just accepts the change without sending
        // anything.
        preference.setOnPreferenceChangeListener((p, newValue) -> {
            Context context = getContext();
            if (context == null) {
                return true;
            }
            Intent intent = new Intent(context, PodcastAudioService.class);
            intent.setAction("action_use_exoplayer");
            intent.putExtra("extra_use_exoplayer", (boolean) newValue);
            context.startService(intent);
            return true;
        });
    }

    public final void setupExternalPlayback(long retryDelay) {
        allowExternalPlaybackSwitch = (SwitchPreferenceCompat) findPreference("pref_allow_extern_playback");
        // While the preference is missing, setup retries on the main thread with doubling delays.
        // The first call turns 0 into 100 and posts the next attempt with 200; this continues up
        // to the attempt given 6400, which gives up. That makes at most six retries after waits of
        // 100, 200, 400, 800, 1600 and 3200 ms, about 6.3 s in all.
        if (allowExternalPlaybackSwitch == null) {
            if (retryDelay == 0) {
                DebugLogger.error("PodcastGuru", "mAllowExternalPlaybackPreference is null, will retry later");
                retryDelay = 100;
            }
            if (retryDelay > 5000) {
                DebugLogger.error("PodcastGuru", "mAllowExternalPlaybackPreference is still null, giving up");
                return;
            }
            final long finalRetryDelay = retryDelay;
            AndroidUtils.postToMainThreadDelayed(() -> {
                setupExternalPlayback(finalRetryDelay * 2);
            }, retryDelay);
        } else {
            allowExternalPlaybackSwitch.setOnPreferenceChangeListener((p, newValue) -> {
                // Only unchecking the switch on API 31 and newer, without BLUETOOTH_CONNECT
                // granted, asks for the permission. The change is accepted either way, and a
                // denial is handled in bluetoothPermissionLauncher.
                if (!(boolean) newValue) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            bluetoothPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT);
                        }
                    }
                }
                return true;
            });
        }
    }

    public final void setupNotifications() {
        notificationsSwitch = findPreference(getString(R.string.pref_notifications_enabled_key));
        notificationsSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean notificationsEnabled = (Boolean) newValue;
            // Only enabling asks for the permission, and below API 33
            // requestNotificationPermission does nothing; the change is accepted in every case.
            if (notificationsEnabled) {
                requestNotificationPermission();
            }
            return true;
        });
    }

    public void setupBatteryOptimization() {
        String packageName = requireActivity().getPackageName();
        PowerManager pm = (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);

        batteryOptimizationsSwitch = findPreference(getString(R.string.pref_battery_optimizations));
        // Shows whether the system already exempts this package, read once when the preferences
        // are created.
        batteryOptimizationsSwitch.setChecked(pm.isIgnoringBatteryOptimizations(packageName));
        batteryOptimizationsSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isNotOptimizing = (Boolean) newValue;
            // Both directions open the battery-optimization request. Turning on returns false, so
            // the switch stays as it was until the preferences are created again.
            if (isNotOptimizing) {
                PodcastHelper.requestIgnoreBatteryOptimization(requireActivity());
                return false;
            } else {
                PodcastHelper.requestIgnoreBatteryOptimization(requireActivity());
                return true;
            }
        });
    }

    public final void setupDlManager() {
        dlManagerSwitch = findPreference(getString(R.string.pref_enable_dl_manager_key));
        setTitleWithVipIcon(dlManagerSwitch, R.string.prefs_dl_manager_title);
        dlManagerSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            // With a subscription, either direction goes through setDlManagerEnabled. Without one,
            // turning on starts the VIP flow with pendingDlManagerEnable true and rejects the
            // toggle, while turning off is simply accepted.
            boolean enabled = (Boolean) newValue;
            boolean isVip = isCloudSyncAllowed();
            if (isVip) {
                setDlManagerEnabled(enabled);
                return true;
            } else {
                if (enabled) {
                    startBecomeVip(true);
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    public final void setupDlManagerConfig() {
        dlManagerConfigPreference = findPreference(getString(R.string.pref_configure_manager_mode_key));
        dlManagerConfigPreference.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(dlManagerConfigPreference.getContext(), DLManagerConfigurationActivity.class);
            startActivity(intent);

            // Returning false lets the preference's default click handling run as well.
            return false;
        });
    }

    public final void updateDlManagerState() {
        // On only when subscribed and the stored isSkipSilence flag is set; the config row is
        // shown only while the switch is on.
        boolean enabled = isCloudSyncAllowed() && getDownloader().isSkipSilence();
        dlManagerSwitch.setChecked(enabled);
        dlManagerConfigPreference.setVisible(enabled);
        boolean isModeCustom = getDownloader().isDownloadManagerAutomatic();
        dlManagerConfigPreference.setSummary(isModeCustom ? R.string.pref_adm_using_default_rules : R.string.pref_admn_custom_rules);
    }

    public final boolean isCloudSyncAllowed() {
        // Subscription status from the settings object gates both cloud sync and the download
        // manager.
        return getDownloader().isSubscribed();
    }

    public final void updateVipCategoryVisibility() {
        Context context = getContext();
        // Skips when the fragment is detached, or when setupVip has not run, as on the
        // network-usage screen; the billing observer can fire in either state.
        if (context == null || vipCategory == null) {
            return;
        }
        BillingManager billingManager = BillingManager.getInstance(context);
        String productId = billingManager.getVipProductId();
        vipCategory.setVisible(!TextUtils.isEmpty(productId));
    }

    public final void setDlManagerEnabled(boolean enabled) {
        dlManagerConfigPreference.setVisible(enabled);
        if (enabled) {
            // Disabling only hides the config row. Enabling in automatic mode first resets the
            // download settings. A DISABLED auto-download mode is then raised to ONLY_ON_WIFI and
            // written to the settings, the list preference and its summary, so all three agree.
            if (getDownloader().isDownloadManagerAutomatic()) {
                getDownloader().resetDownloadSettings();
            }

            if (getDownloader().getDownloadSettings() == AutoDownloadMode.DISABLED) {
                AutoDownloadMode mode = AutoDownloadMode.ONLY_ON_WIFI;
                getDownloader().setDownloadSettingsValue(mode);
                String label = mode.getValue();
                autoDownloadPreference.setValue(label);
                applyAutoDownloadMode(label);
            }
        }
    }

    public final void updatePodchaserState() {
        // Null when setupPodchaser was skipped on the network-usage screen.
        if (podchaserYesPreference == null) {
            return;
        }

        PodchaserManager podchaserMgr = PodchaserManager.getInstance(requireContext());
        // Without an access token, only the sign-in row is shown and no profile is fetched.
        if (!podchaserMgr.hasAccessToken()) {
            podchaserNoPreference.setVisible(true);
            podchaserYesPreference.setVisible(false);
            return;
        }

        if (podchaserYesPreference == null) {
            return;
        }
        podchaserNoPreference.setVisible(false);
        podchaserYesPreference.setVisible(true);

        // The profile arrives asynchronously; a null activity means the fragment detached
        // meanwhile, so nothing is touched. Glide.with(this) ties the image load to this
        // fragment's lifecycle.
        podchaserMgr.fetchUserProfile(result -> {
            ParamsBuilder params = (ParamsBuilder) result;
            if (getActivity() == null) {
                return;
            }

            podchaserYesPreference.setTitle(params.getUserId());
            podchaserYesPreference.setSummary(params.getEmail());
            Glide.with(this).load(params.getProfileImageUrl()).placeholder(R.drawable.ic_podchaser_small).into(new PodchaserImageTarget(this));

        }, ex -> {
            // On failure, the row stays visible with a placeholder icon, title and summary.
            DebugLogger.error("PodcastGuru", "Error loading podchaser profile!", (Throwable) ex);
            podchaserYesPreference.setIcon(R.drawable.ic_podchaser_small);
            podchaserYesPreference.setTitle("User");
            podchaserYesPreference.setSummary("@username");
        });
    }

    public final void updateV4vState() {
        if (v4vProfilePreference == null) {
            return;
        }

        ValuePaymentManager valuePaymentMgr = ValuePaymentManager.getInstance(requireContext());
        // When payments are unavailable, only the sign-in row is shown. Otherwise the profile and
        // config rows are shown and the balance is fetched.
        if (!valuePaymentMgr.isAvailable()) {
            v4vProfilePreference.setVisible(false);
            v4vNoPreference.setVisible(true);
            v4vConfigPreference.setVisible(false);
            return;
        }

        v4vProfilePreference.setVisible(true);
        v4vNoPreference.setVisible(false);
        v4vConfigPreference.setVisible(true);

        // A null profile means the fetch failed: it gets a fixed title and a summary chosen by
        // repository type. Otherwise the title is the username. When isReady is true, the
        // insufficient_funds text is added under the email in a coloured span, or shown alone if
        // there is no email.
        valuePaymentMgr.fetchBalance((Consumer<UserProfile>) params -> {
            if (getActivity() == null) {
                return;
            }

            // The repository type picks both the fallback summary and the avatar placeholder
            // drawable.
            final boolean isAlby = (valuePaymentMgr.getPaymentRepository() instanceof AlbyRepository);

            if (params == null) {
                DebugLogger.error("PodcastGuru", "Error loading user profile!");
                v4vProfilePreference.setIcon(R.drawable.no_album_art);
                v4vProfilePreference.setTitle("User");
                if (isAlby) {
                    v4vProfilePreference.setSummary("@Alby");
                } else {
                    v4vProfilePreference.setSummary("@Strike");
                }
            } else {
                v4vProfilePreference.setTitle(params.getUsername());
                if (valuePaymentMgr.isReady()) {
                    String infuffText = getString(R.string.insufficient_funds);
                    SpannableString infuffTextSpan = new SpannableString(infuffText);
                    infuffTextSpan.setSpan(new ForegroundColorSpan(0xFFB43332), 0, infuffText.length(), 0);

                    if (params.getEmail() != null) {
                        // TextUtils.concat keeps the span, so only the second line is coloured.
                        v4vProfilePreference.setSummary(TextUtils.concat(params.getEmail(), "\n", infuffTextSpan));
                    } else {
                        v4vProfilePreference.setSummary(infuffTextSpan);
                    }
                } else {
                    v4vProfilePreference.setSummary(params.getEmail());
                }
                Glide.with(this).load(params.getAvatarUrl()).placeholder(isAlby ? R.drawable.alby_icon_head_yellow_500x500 : R.drawable.strike_logo).into(new ProfileImageTarget(this));
            }
        });
    }

    public final void updateSearchIndexIcon(String lastPlayerId) {
        final ListPreference pref = (ListPreference) findPreference("pref_search_index");
        // lastPlayerId must be non-null because equals is called on it. Every value other than tpi
        // gets the ic_itunes mipmap.
        if (lastPlayerId.equals("tpi")) {
            pref.setIcon(R.mipmap.ic_tpi);
        } else {
            pref.setIcon(R.mipmap.ic_itunes);
        }
    }

    public final void setupSearchIndex() {
        final ListPreference pref = (ListPreference) findPreference("pref_search_index");
        // Returns without wiring anything when the key is not on the inflated screen.
        if (pref == null) {
            return;
        }
        // The stored search engine is pushed into the preference first, so the icon is derived
        // from that value.
        pref.setValue(getDownloader().getSearchEngine());
        updateSearchIndexIcon(pref.getValue());
        pref.setOnPreferenceChangeListener((preference, newValue) -> {
            getDownloader().setSearchEngine((String) newValue);
            updateSearchIndexIcon((String) newValue);
            return true;
        });
    }

    public final void setupUpdateFrequency() {
        updateFrequencyPreference = findPreference(getString(R.string.pref_update_freq_key));
        int limit = getDownloader().getUpdateFrequency();
        String freq = getDownloader().getFrequencyLabel(requireContext(), limit);
        // The title carries the label of the stored frequency in parentheses after the fixed title
        // string.
        updateFrequencyPreference.setTitle(getString(R.string.prefs_update_frequency_title) + " (" + freq + ")");
        updateFrequencyPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // newValue is parsed as an int both for storage and for the label, so every entry
            // value must be numeric. The poll is rescheduled before the title is updated.
            getDownloader().setUpdateFrequency(Integer.parseInt(String.valueOf(newValue)));
            // Re-poll with newly set frequency.
            PodcastHelper.schedulePollForContent(requireContext(), true);
            String label = getDownloader().getFrequencyLabel(requireContext(), Integer.parseInt(String.valueOf(newValue)));
            updateFrequencyPreference.setTitle(getString(R.string.prefs_update_frequency_title) + " (" + label + ")");
            return true;
        });
    }

    public final void setupAllPreferences() {
        // Runs in both modes of onCreatePreferences, after the mode-specific setup. setupCloudSync
        // must run before any opener that borrows cloudSyncSwitch's context is clicked.
        setupUpdateFrequency();
        setupAutoDownload();
        setupDlManager();
        setupDlManagerConfig();
        setupCloudSync();
        setupSearchIndex();
        // Starts the retry chain with a delay of 0.
        setupExternalPlayback(0);
    }

    public final ActivityResultLauncher<Intent> createPodchaserLinkLauncher() {
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
            // The outcome is only logged, at error level in both cases.
            if (activityResult.getResultCode() == Activity.RESULT_OK) {
                DebugLogger.error("PodcastGuru", "PodChaser account linked successfully");
            } else {
                DebugLogger.error("PodcastGuru", "PodChaser account not linked");
            }
        });
        return launcher;
    }

    public final ActivityResultLauncher<Intent> createDlManagerLauncher() {
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
            // VIP subscription purchase flow has ended.
            if (activityResult.getResultCode() == Activity.RESULT_OK && pendingDlManagerEnable) {
                // The flag is read before it is cleared below, so only a successful purchase
                // started from the download-manager switch enables the manager. setChecked does
                // not run the change listener, so setDlManagerEnabled is called explicitly.
                dlManagerSwitch.setChecked(true);
                setDlManagerEnabled(true);
            }
            pendingDlManagerEnable = false;
        });
        return launcher;
    }
}
