/*
 * Builds the settings screen from a preference XML resource and wires each preference to a change
 * or click handler. Each handler checks the new value, saves or applies it through the settings
 * repository or app services, and refreshes the preference's summary, title or icon.
 * onCreatePreferences runs the setup methods once, and onResume refreshes state that can change
 * while another activity is on top, such as sign-in status, cloud sync, manager-mode rules and
 * playback speed. VIP-only switches and runtime permissions go through ActivityResultLaunchers: a
 * switch is rejected or reverted until the result arrives. Moving podcast storage shows a
 * non-cancelable progress dialog while a folder mover runs, then sets the storage switch to match
 * the outcome.
 */
package com.dranerex.podcastguru.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.Analytics;

import alby.AlbyProvider;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dranerex.kitchensink.audio.PodcastAudioService;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.BecomeVipActivity;
import com.dranerex.podcastguru.activity.PodchaserSignInActivity;
import com.dranerex.podcastguru.activity.dlmanager.DLManagerConfigurationActivity;
import com.dranerex.podcastguru.activity.profile.SignInActivity;
import com.dranerex.podcastguru.activity.profile.UserProfileActivity;
import com.dranerex.podcastguru.activity.v4v.V4VConfigurationActivity;
import com.dranerex.podcastguru.activity.v4v.V4VSignInActivity;
import com.dranerex.podcastguru.dialog.WarnExternalStorageDialogFragment;
import com.dranerex.podcastguru.fragment.base.BasePreferenceFragmentCompat;
import com.dranerex.podcastguru.repository.local.LocalStorage;
import com.dranerex.podcastguru.repository.SettingsRepository;
import com.dranerex.podcastguru.repository.v4v.alby.model.UserProfile;
import com.dranerex.podcastguru.ui.SpeedControlFragment;

import core.DisplayUtils;
import core.Logger;

import dialog.DialogListener;

import host.MiniPlayerHost;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.function.Consumer;

import listener.BottomInsetListener;

import model.PodchaserProfile;

import org.apache.commons.io.FileUtils;

import podchaser.PodchaserManager;

import prefs.AutoDownloadMode;
import prefs.DarkMode;
import prefs.Region;

import services.AppServices;

import span.BadgeImageSpan;

import util.AppUtils;
import util.AuthUtils;
import util.FolderMover;
import util.GlideApp;
import util.NotificationUtils;
import util.StorageUtils;

import v4v.V4VManager;

/**
 * Acts as both the preference list and a BottomInsetListener, so its last rows can be padded clear
 * of a mini player drawn by the host activity.
 */
public class SettingsFragment extends BasePreferenceFragmentCompat implements BottomInsetListener {

    private static final String LOG_TAG = "SettingsFragment";
    private Preference mUpdateFrequencyPreference;
    private EditTextPreference mSkipBackPreference;
    private EditTextPreference mSkipForwardPreference;
    private Preference mSignedInUserPreference;
    private Preference mSignInRequiredMsgPreference;
    private SwitchPreferenceCompat mCloudSyncPreference;
    /**
     * Registered in a field initializer because the Activity Result API needs registration before
     * the fragment is started; the grant or denial goes to onBluetoothPermissionResult.
     */
    private final ActivityResultLauncher<String> mBluetoothPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onBluetoothPermissionResult);
    private Preference mGlobalPlaybackSpeedPreference;
    private ListPreference mAutoDownloadPreference;
    private ListPreference mDarkModePreference;
    private ListPreference mRegionPreference;
    private SwitchPreferenceCompat mUseExternalStoragePreference;
    private SwitchPreferenceCompat mBatteryOptimizationPreference;
    private SwitchPreferenceCompat mAllowExternalPlaybackPreference;
    private Preference mV4vNoPreference;
    /**
     * Stays null when the screen is opened to manage network usage, because setupV4v is skipped
     * then; updateAlbyState checks this field before touching the other account rows.
     */
    Preference mV4vYesPreference;
    private Preference mPodchaserNoPreference;
    /**
     * Null in network-usage mode for the same reason, since setupPodchaser does not run;
     * updatePodchaserState returns early on null.
     */
    Preference mPodchaserYesPreference;
    private Preference mConfigureV4vPreference;
    private SwitchPreferenceCompat mDlManagerPreference;
    private Preference mConfigureManagerModePreference;
    private PreferenceCategory mCloudSyncWarnCategory;
    private SwitchPreferenceCompat mNotificationsPreference;
    /**
     * Shared by every path that turns on notifications or cloud sync; the result is handled in
     * onNotificationPermissionResult.
     */
    private final ActivityResultLauncher<String> mNotificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onNotificationPermissionResult);
    private ActivityResultLauncher<Intent> mVipLauncher;
    private ActivityResultLauncher<Intent> mPodchaserSignInLauncher;
    /**
     * True only while a VIP purchase flow started from the download-manager switch is open;
     * onVipResult reads it to decide whether to turn that switch on, then clears it.
     */
    private boolean mAwaitingVipResult;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class builds the list view that setDivider and setListBottomPadding later act
        // on.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        rootView.setBackgroundResource(R.color.defaultBackground);

        // Needed so onPrepareOptionsMenu is called, where the host's search item is hidden on this
        // screen.
        setHasOptionsMenu(true);

        // The divider is resolved against the activity theme so it matches light and dark styling.
        Drawable divider = ResourcesCompat.getDrawable(getResources(),
                R.drawable.divider_fragment_preferences_list, requireActivity().getTheme());
        setDivider(divider);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the toolbar shadow when leaving; onResume puts back the pg_toolbar_elevation
        // dimension.
        AppUtils.setToolbarElevation((AppCompatActivity) getActivity(), 0);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The search item belongs to the host's menu and may be missing, so it is hidden only when
        // found.
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "Settings");
        AppUtils.setToolbarElevation((AppCompatActivity) getActivity(),
                getResources().getDimensionPixelSize(R.dimen.pg_toolbar_elevation));

        // These refreshes pick up changes made in activities launched from this screen, such as
        // sign-in, profile and download-manager configuration, since those return here through
        // onResume.
        updateManagerModeSummary();
        updatePodchaserState();
        updateAlbyState();
        updateCloudSyncAccount();
        updateCloudSyncCategory();
        updatePlaybackSpeedSummary();
        // Pads the list by the mini player height so the last row can scroll above it.
        setListBottomPadding(getBottomInset());
    }


    /**
     * Returns the mini player height when the host activity implements MiniPlayerHost, and 0 for
     * any other host or when detached.
     */
    public int getBottomInset() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerHost) {
            return ((MiniPlayerHost) activity).getMiniPlayerHeight();
        } else {
            return 0;
        }
    }

    @Override
    public void setListBottomPadding(int padding) {
        // getListView can be null before the view exists, so padding is applied only once the list
        // is there.
        RecyclerView rv = getListView();
        if (rv != null) {
            rv.setPadding(0, 0, 0, padding);
            // Turning clipping off lets rows scroll through the padded area instead of being cut
            // at its edge, so the padding acts as extra scroll room.
            rv.setClipToPadding(false);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
        // Taken when the system opens the app's settings to manage network usage.
        if (isManageNetworkUsageIntent()) {
            // Only the cloud sync warning stays when opened to manage network usage
            String[] keys = new String[]{
                    "pref_podchaser_sign_in",
                    "pref_v4v_sign_in",
                    getString(R.string.pref_category_visual_settings),
                    getString(R.string.pref_category_playback_settings),
                    getString(R.string.pref_category_general_settings),
                    "pref_key_advanced",
            };
            for (String key : keys) {
                PreferenceCategory prefCat = findPreference(key);
                PreferenceScreen prefScreen = getPreferenceScreen();
                // Each key names a top-level category, and removing it also drops its child
                // preferences, which is why the setup methods for those rows are skipped in this
                // branch.
                prefScreen.removePreference(prefCat);
            }
            // Still run so that mCloudSyncWarnCategory is set, since updateCloudSyncCategory in
            // onResume dereferences it in both modes.
            setupCloudSyncWarning();
            // Hides the category right after setup, overriding the visibility that
            // updateCloudSyncCategory computed a moment earlier.
            mCloudSyncWarnCategory.setVisible(false);
        } else {
            setupDarkMode();
            setupRegion();
            setupExternalStorage();
            setupBatteryOptimization();
            setupExoPlayer();
            setupPodchaser();
            setupV4v();
            setupNotifications();
            setupNewsNotifications();
            setupSkipSteps();
            setupPlaybackSpeed();
            setupCloudSyncWarning();
        }
        // Runs in both branches, after the branch-specific setup.
        setupPreferences();
        // Registered here because onCreatePreferences runs during fragment creation, before the
        // fragment starts, as the launcher API requires.
        mVipLauncher = registerVipLauncher();
        mPodchaserSignInLauncher = registerPodchaserLauncher();
    }

    /**
     * Returns true only when the hosting activity was started with the manage-network-usage
     * action.
     */
    private boolean isManageNetworkUsageIntent() {
        try {
            Intent intent = requireActivity().getIntent();
            String action = intent.getAction();
            // A null action throws NullPointerException here; it is caught below like the
            // IllegalStateException from a detached requireActivity, so both count as a normal
            // settings entry.
            return action.equals("android.intent.action.MANAGE_NETWORK_USAGE");
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Shows exactly one of the two account rows based on the manager's sign-in state. When signed
     * in, it also starts an asynchronous profile load that fills the row through
     * showPodchaserProfile, or through showPodchaserError on failure.
     */
    private void updatePodchaserState() {
        if (mPodchaserYesPreference == null) return;
        PodchaserManager provider = PodchaserManager.getInstance(requireContext());
        if (!provider.isSignedIn()) {
            mPodchaserNoPreference.setVisible(true);
            mPodchaserYesPreference.setVisible(false);
            return;
        }
        if (mPodchaserYesPreference == null) return;
        mPodchaserNoPreference.setVisible(false);
        mPodchaserYesPreference.setVisible(true);
        // The callbacks can arrive after the fragment detaches, which is why showPodchaserProfile
        // checks getActivity first.
        provider.loadProfile(p -> showPodchaserProfile(p), this::showPodchaserError);
    }

    /**
     * Shows the signed-in row and the configure row together, or the sign-in row alone, and when
     * signed in loads the profile.
     */
    private void updateAlbyState() {
        if (mV4vYesPreference == null) return;
        V4VManager provider = V4VManager.getInstance(requireContext());
        if (!provider.isSignedIn()) {
            mV4vYesPreference.setVisible(false);
            mV4vNoPreference.setVisible(true);
            mConfigureV4vPreference.setVisible(false);
            return;
        }
        mV4vYesPreference.setVisible(true);
        mV4vNoPreference.setVisible(false);
        mConfigureV4vPreference.setVisible(true);
        // The provider is passed along so showAlbyProfile can pick a placeholder and fallback text
        // by provider type.
        provider.loadProfile((Consumer<UserProfile>) account -> showAlbyProfile(provider, account));
    }

    /**
     * Returning true tells the preference framework the click was handled.
     */
    private boolean onPodchaserNoClicked(Preference preference) {
        openPodchaserSignIn();
        return true;
    }

    private void openPodchaserSignIn() {
        Intent intent = new Intent(requireContext(), PodchaserSignInActivity.class);
        // Goes through the registered launcher so the result is logged by onPodchaserLinkResult;
        // the rows themselves are refreshed by onResume when the activity closes.
        mPodchaserSignInLauncher.launch(intent);
    }

    private boolean onV4vNoClicked(Preference preference) {
        openV4vSignIn();
        return true;
    }

    private void openV4vSignIn() {
        Intent intent = new Intent(requireContext(), V4VSignInActivity.class);
        // Started without a result callback; the new sign-in state is picked up by updateAlbyState
        // in onResume.
        startActivity(intent);
    }

    private boolean onPodchaserYesClicked(Preference preference) {
        openPodchaserProfile();
        return true;
    }

    private void openPodchaserProfile() {
        // The intent is built from the cloud sync preference's context, so this relies on
        // setupCloudSync having run.
        Intent intent = new Intent(mCloudSyncPreference.getContext(), UserProfileActivity.class);
        // The profile activity reads this extra to choose which account to show; openV4vProfile
        // sends "v4v" instead, and openUserProfile sends none.
        intent.putExtra("key_profile_type", "podchaser");
        startActivity(intent);
    }

    private boolean onV4vYesClicked(Preference preference) {
        openV4vProfile();
        return true;
    }

    private boolean onConfigureV4vClicked(Preference preference) {
        Intent intent = new Intent(mConfigureV4vPreference.getContext(), V4VConfigurationActivity.class);
        startActivity(intent);
        // Returning false leaves the click unconsumed by this listener, so any default handling of
        // the preference can still run.
        return false;
    }

    private void openV4vProfile() {
        Intent intent = new Intent(mCloudSyncPreference.getContext(), UserProfileActivity.class);
        intent.putExtra("key_profile_type", "v4v");
        startActivity(intent);
    }

    private boolean onSignedInUserClicked(Preference p) {
        openUserProfile();
        return true;
    }

    private boolean onSignInRequiredClicked(Preference p) {
        openSignIn();
        return true;
    }

    /**
     * The return value decides whether the switch keeps the new state. Turning off always
     * succeeds. Turning on succeeds only for a VIP user who is signed in; otherwise it is rejected
     * and the purchase or sign-in screen opens.
     */
    private boolean onCloudSyncToggled(Preference p, Object newValue) {
        boolean enabled = (boolean) newValue;
        if (!enabled) {
            AppServices.disableCloudSync(mCloudSyncPreference.getContext());
            // Posted to the main looper so the warning category is recomputed after this listener
            // returns and the switch change has been applied.
            new Handler(Looper.getMainLooper()).post(this::updateCloudSyncCategory);
            return true;
        } else if (isVip()) {
            return tryEnableCloudSync();
        } else {
            // Passing false keeps mAwaitingVipResult clear, so a successful purchase does not turn
            // anything on; the user toggles the switch again afterwards.
            requestVip(false);
            return false;
        }
    }

    /**
     * Used both by the switch and by the warning dialog. Returns false when not signed in, after
     * opening sign-in, so the caller leaves the switch off.
     */
    private boolean tryEnableCloudSync() {
        if (AuthUtils.isSignedIn()) {
            AppServices.enableCloudSync(mCloudSyncPreference.getContext());
            // Syncing is paired with a notification permission request; on Android versions before
            // 13 this does nothing.
            requestNotificationPermission();
            new Handler(Looper.getMainLooper()).post(this::updateCloudSyncCategory);
            return true;
        } else {
            openSignIn();
            return false;
        }
    }

    private boolean onManagerModeClicked(Preference preference) {
        Intent intent = new Intent(mConfigureManagerModePreference.getContext(), DLManagerConfigurationActivity.class);
        startActivity(intent);
        // Returning false leaves the click unconsumed, as in onConfigureV4vClicked.
        return false;
    }

    /**
     * applyRegion throws for an unknown value before the catalog is told about it, so an invalid
     * region never reaches the catalog.
     */
    private boolean onRegionChanged(Preference preference, Object newValue) {
        String value = (String) newValue;
        applyRegion(value);
        AppServices.getInstance().getCatalog(requireContext()).setRegion(value);
        return true;
    }

    /**
     * The switch change is always accepted; if the permission is then denied,
     * onNotificationPermissionResult turns the notifications setting back off.
     */
    private boolean onNotificationsEnabledChanged(Preference p, Object newVal) {
        boolean enabled = (Boolean) newVal;
        if (enabled) {
            requestNotificationPermission();
        }
        return true;
    }

    /**
     * Same flow as onNotificationsEnabledChanged, sharing the one permission launcher.
     */
    private boolean onNewsNotificationsChanged(Preference p, Object newVal) {
        boolean enabled = (Boolean) newVal;
        if (enabled) {
            requestNotificationPermission();
        }
        return true;
    }

    /**
     * For VIP users, both directions are applied and accepted. For others, switching off is
     * accepted without calling setDlManagerEnabled, while switching on is rejected and opens the
     * purchase screen with mAwaitingVipResult set, so onVipResult can turn the switch on after a
     * successful purchase.
     */
    private boolean onDlManagerToggled(Preference p, Object newValue) {
        boolean value = (Boolean) newValue;
        if (isVip()) {
            setDlManagerEnabled(value);
        } else if (value) {
            requestVip(true);
            return false;
        }
        return true;
    }

    /**
     * The list value is parsed as an AppCompatDelegate night-mode constant and applied at once; a
     * non-numeric value throws NumberFormatException, and a value DarkMode does not know throws
     * IllegalArgumentException before the summary changes.
     */
    private boolean onDarkModeChanged(Preference p, Object newValue) {
        String value = (String) newValue;
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(value));
        DarkMode option = DarkMode.fromValue(getContext(), value);
        if (option == null) {
            throw new IllegalArgumentException("invalid value '" + newValue + "'");
        }
        applyDarkMode(option);
        return true;
    }

    /**
     * Returns true even when detached, so the switch value is stored either way; the service is
     * only notified when a context exists.
     */
    private boolean onExoPlayerToggled(Preference p, Object exoPlayer) {
        Context context = getContext();
        if (context == null) return true;

        Intent playbackServiceIntent = new Intent(context,
                PodcastAudioService.class);
        playbackServiceIntent.setAction("action_use_exoplayer");
        // The boolean is unboxed because the preference framework passes the new switch value as a
        // Boolean object.
        playbackServiceIntent.putExtra("extra_use_exoplayer", ((Boolean) exoPlayer).booleanValue());
        context.startService(playbackServiceIntent);
        return true;
    }

    /**
     * Always accepts the change. Only switching off on Android 12 or later needs
     * BLUETOOTH_CONNECT; if it is missing it is requested, and a denial sets the switch back on in
     * onBluetoothPermissionResult.
     */
    private boolean onExternalPlaybackToggled(Preference p, Object enabled) {
        boolean value = (Boolean) enabled;

        if (!value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                mBluetoothPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
        return true;
    }

    /**
     * Works out the source and target folders from the requested direction: turning external
     * storage on moves from the internal path to the external path, and turning it off moves the
     * other way.
     */
    private boolean onUseExternalStorageChanged(Preference p, Object useExternalStorage) {
        String internalPath = StorageUtils.getInternalFolderPath(requireContext());
        String externalPath = LocalStorage.getInstance(requireContext()).getExternalFolderPath();

        String oldFoldername = (Boolean) useExternalStorage ? internalPath : externalPath;
        String newFoldername = (Boolean) useExternalStorage ? externalPath : internalPath;

        // When both paths are the same there is nothing to move, so the switch change is simply
        // accepted.
        if (internalPath.equals(externalPath)) {
            return true;
        }

        // Turning external storage on needs a confirmation first. The change is rejected here, and
        // the switch only flips later through onMoveSucceeded or onMoveFailed once the move runs
        // after confirmation.
        if ((Boolean) useExternalStorage) {
            WarnExternalStorageDialogFragment d = new WarnExternalStorageDialogFragment();
            d.setOnConfirmListener(() -> moveStorage(oldFoldername, newFoldername, true));
            d.show(getParentFragmentManager(), null);
            return false;
        }

        // Moving back to internal storage starts at once and the switch is accepted now; the move
        // callbacks may still set it again.
        moveStorage(oldFoldername, newFoldername, false);
        return true;
    }

    private boolean onAutoDownloadChanged(Preference p, Object value) {
        String settingId = (String) value;
        applyAutoDownloadValue(settingId);
        return true;
    }

    /**
     * Both directions open the system battery-optimization screen, where the exemption is actually
     * granted or revoked. Turning on rejects the switch change; the checked state is read from
     * PowerManager in setupBatteryOptimization.
     */
    private boolean onBatteryOptimizationChanged(Preference p, Object newValue) {
        boolean ignoringBatteryOptimizations = (Boolean) newValue;
        if (ignoringBatteryOptimizations) {
            AppUtils.openBatteryOptimizationSettings(requireActivity());
            return false;
        } else {
            AppUtils.openBatteryOptimizationSettings(requireActivity());
        }
        return true;
    }

    /**
     * The icon tracks the chosen search index immediately, before the value is stored.
     */
    private boolean onSearchIndexChanged(Preference p, Object searchIndexId) {
        String id = (String) searchIndexId;
        updateSearchIndexIcon(id);
        return true;
    }

    /**
     * Parses the list value as whole hours, for example "12" to 12, saves it, reschedules
     * background updates and rebuilds the title as the base title followed by the label for 12 in
     * parentheses.
     */
    private boolean onUpdateFrequencyChanged(Preference p, Object newVal) {
        int updateFrequencyInHours = Integer.parseInt(String.valueOf(newVal));
        getSettings().setUpdateFrequency(updateFrequencyInHours);
        AppUtils.scheduleUpdates(requireContext(), true);
        String updatedTranslation = getSettings().getUpdateFrequencyLabel(requireContext(),
                Integer.parseInt(String.valueOf(newVal)));
        mUpdateFrequencyPreference.setTitle(getString(R.string.prefs_update_frequency_title) + " (" + updatedTranslation + ")");
        return true;
    }

    /**
     * Accepts 1 to 60 seconds inclusive, so 0 and 61 are rejected.
     */
    private boolean isValidSkipStep(int seconds) {
        return seconds >= 1 && seconds <= 60;
    }

    /**
     * The plural form is chosen by count and then the count is formatted into it, so 1 and 30 can
     * use different wordings.
     */
    private String formatSeconds(int seconds) {
        return String.format(getResources().getQuantityString(R.plurals.n_seconds, seconds),
                seconds);
    }

    /**
     * Runs in both screen modes. setupDlManager must come before setupManagerMode, which reads
     * mDlManagerPreference.isChecked(). setupCloudSync fills the fields that
     * updateCloudSyncAccount in onResume needs.
     */
    private void setupPreferences() {
        setupUpdateFrequency();
        setupAutoDownload();
        setupDlManager();
        setupManagerMode();
        setupCloudSync();
        setupSearchIndex();
        // A delay of 0 marks the first attempt; setupExternalPlayback replaces it with 100 ms if
        // it has to retry.
        setupExternalPlayback(0);
    }

    private void setupUpdateFrequency() {
        mUpdateFrequencyPreference = findPreference(getString(R.string.pref_update_freq_key));
        int updateFrequency = getSettings().getUpdateFrequency();
        String translation = getSettings().getUpdateFrequencyLabel(requireContext(), updateFrequency);
        // Uses the same "title (label)" form that onUpdateFrequencyChanged rebuilds after each
        // change.
        mUpdateFrequencyPreference.setTitle(getString(R.string.prefs_update_frequency_title) + " (" + translation + ")");
        mUpdateFrequencyPreference.setOnPreferenceChangeListener(this::onUpdateFrequencyChanged);
    }

    private void setupDarkMode() {
        mDarkModePreference = findPreference(getString(R.string.pref_dark_mode_key));
        mDarkModePreference.setOnPreferenceChangeListener(this::onDarkModeChanged);

        SettingsRepository db = getSettings();

        // The summary comes from the stored DarkMode, not from the list entry, so it shows the
        // repository's label.
        mDarkModePreference.setSummary(db.getDarkMode().getLabelResId());
    }

    private void applyDarkMode(DarkMode darkModeOption) {
        mDarkModePreference.setSummary(darkModeOption.getLabelResId());
    }

    private void setupRegion() {
        mRegionPreference =
                findPreference(getString(R.string.pref_podcasts_region_key));
        mRegionPreference.setOnPreferenceChangeListener(this::onRegionChanged);
        // getEntry is the visible label of the currently stored value.
        mRegionPreference.setSummary(mRegionPreference.getEntry());
    }

    /**
     * Maps the raw list value to a Region, throwing for values Region does not recognize.
     */
    private void applyRegion(String regionOption) {
        Region option = Region.fromValue(getContext(),
                regionOption);
        if (option == null) {
            throw new IllegalArgumentException("invalid value '" + regionOption + "'");
        }
        mRegionPreference.setSummary(option.getLabelResId());
    }

    private void setupSearchIndex() {
        // This preference may be absent from the loaded screen, in which case no icon or listener
        // is set; updateSearchIndexIcon is only reached once the preference has been found.
        ListPreference listPreference = findPreference("pref_search_index");
        if (listPreference == null) return;
        updateSearchIndexIcon(listPreference.getValue());
        listPreference.setOnPreferenceChangeListener(this::onSearchIndexChanged);
    }

    private void updateSearchIndexIcon(String id) {
        ListPreference listPreference = findPreference("pref_search_index");
        // "tpi" selects ic_tpi; every other id selects ic_itunes.
        if (id.equals("tpi")) {
            listPreference.setIcon(R.mipmap.ic_tpi);
        } else {
            listPreference.setIcon(R.mipmap.ic_itunes);
        }
    }

    private void setupNotifications() {
        mNotificationsPreference = findPreference(getString(R.string.pref_notifications_enabled_key));
        mNotificationsPreference.setOnPreferenceChangeListener(this::onNotificationsEnabledChanged);
    }

    private void setupNewsNotifications() {
        Preference newsNotificationsPreference =
                findPreference(getString(R.string.pref_news_notifications_enabled_key));
        newsNotificationsPreference.setOnPreferenceChangeListener(this::onNewsNotificationsChanged);
    }

    private void setupAutoDownload() {
        mAutoDownloadPreference = (ListPreference) findPreference(getString(R.string.pref_auto_download_key));
        mAutoDownloadPreference.setOnPreferenceChangeListener(this::onAutoDownloadChanged);
        // The initial summary comes from the stored AutoDownloadMode.
        mAutoDownloadPreference.setSummary(this.getSettings().getAutoDownloadMode().getLabelResId());
    }

    /**
     * Shared by the list listener and setDlManagerEnabled, which changes the value in code and
     * must refresh the summary itself.
     */
    private void applyAutoDownloadValue(String autoDownloadValue) {
        AutoDownloadMode mode = AutoDownloadMode.fromValue(getContext(), autoDownloadValue);
        if (mode == null) {
            throw new IllegalArgumentException("invalid value '" + autoDownloadValue + "'");
        }
        mAutoDownloadPreference.setSummary(mode.getLabelResId());
    }

    private void setupDlManager() {
        mDlManagerPreference = (SwitchPreferenceCompat)
                findPreference(getString(R.string.pref_enable_dl_manager_key));

        // Adds the VIP crown after the title text.
        setTitleWithVipBadge(mDlManagerPreference, R.string.prefs_dl_manager_title);

        // On every screen creation, a non-VIP user sees the switch forced off, whatever value was
        // stored before.
        if (!isVip()) {
            Logger.debug("PodcastGuru", "not a VIP user, so disable the DL manager");
            mDlManagerPreference.setChecked(false);
        }
        mDlManagerPreference.setOnPreferenceChangeListener(this::onDlManagerToggled);
    }

    private void setupManagerMode() {
        mConfigureManagerModePreference = findPreference(getString(R.string.pref_configure_manager_mode_key));
        mConfigureManagerModePreference.setOnPreferenceClickListener(this::onManagerModeClicked);
        // The configuration row appears only for a VIP user with the download manager on;
        // setDlManagerEnabled changes this later.
        mConfigureManagerModePreference.setVisible(isVip() && mDlManagerPreference.isChecked());
    }

    private void setupCloudSync() {
        mCloudSyncPreference = (SwitchPreferenceCompat)
                findPreference(getString(R.string.pref_enable_cloud_sync_key));
        // Adds the same VIP badge as the download-manager title.
        setTitleWithVipBadge(mCloudSyncPreference, R.string.cloud_sync_title);
        mCloudSyncPreference.setOnPreferenceChangeListener(this::onCloudSyncToggled);

        mSignedInUserPreference = findPreference("pref_sync_to_cloud_signed_in_user");
        mSignedInUserPreference.setOnPreferenceClickListener(this::onSignedInUserClicked);

        mSignInRequiredMsgPreference = findPreference("pref_sync_to_cloud_signin_required_msg");
        mSignInRequiredMsgPreference.setOnPreferenceClickListener(this::onSignInRequiredClicked);

        // Called here for the first layout and again in onResume after sign-in or purchase.
        updateCloudSyncAccount();
    }

    private void setupCloudSyncWarning() {
        mCloudSyncWarnCategory =
                (PreferenceCategory) findPreference("cloud_sync_off_warn_category");

        // Needs mCloudSyncWarnCategory from the line above, so the order matters.
        updateCloudSyncCategory();

        Preference preference = findPreference("cloud_sync_off_warn");
        // Tapping the warning offers to enable sync straight away.
        preference.setOnPreferenceClickListener(this::showEnableCloudSyncDialog);
    }

    /**
     * Appends one space as a placeholder and covers it with an image span, so the badge sits after
     * the text. For example, a 10-character title becomes 11 characters with the span over index
     * 10 to 11. The drawable's left bound is offset by 4 dp converted to pixels, leaving a gap
     * before the crown.
     */
    private void setTitleWithVipBadge(Preference preference, int titleResourceId) {
        String badgePlaceholder = " ";
        SpannableString title = new SpannableString(getString(titleResourceId) + badgePlaceholder);
        Drawable vipFlowerCrownClear = ContextCompat.getDrawable(requireContext(),
                R.drawable.vip_flower_crown_clear);
        int margin = DisplayUtils.dpToPx(getContext(), 4);
        vipFlowerCrownClear.setBounds(margin, 0, margin + vipFlowerCrownClear.getIntrinsicWidth(), vipFlowerCrownClear.getIntrinsicHeight());
        BadgeImageSpan imageSpan = new BadgeImageSpan(vipFlowerCrownClear);
        title.setSpan(imageSpan, title.length() - badgePlaceholder.length(), title.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        preference.setTitle(title);
    }

    /**
     * Enable runs the same sign-in check as the switch; Ignore dismisses the warning in settings
     * for good.
     */
    private boolean showEnableCloudSyncDialog(Preference preference) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(requireContext());
        alertBuilder.setTitle(R.string.enable_cloud_sync);
        alertBuilder.setPositiveButton(R.string.enable, this::onEnableCloudSyncConfirmed);
        alertBuilder.setNegativeButton(R.string.ignore, this::onEnableCloudSyncCancelled).show();
        return true;
    }

    /**
     * Visibility follows the repository's shouldShowCloudSyncWarning, and is recomputed after sync
     * changes and on resume.
     */
    private void updateCloudSyncCategory() {
        mCloudSyncWarnCategory.setVisible(getSettings().shouldShowCloudSyncWarning());
    }

    /**
     * The switch shows on only for a VIP user with sync enabled. The account row is shown for a
     * non-anonymous FirebaseAuth user and filled with name, email and avatar; the sign-in prompt
     * row is shown otherwise.
     */
    private void updateCloudSyncAccount() {
        mCloudSyncPreference.setChecked(isVip() && getSettings().isCloudSyncEnabled());

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = auth.getCurrentUser();

        boolean isSignedIn = (firebaseUser != null) && !firebaseUser.isAnonymous();
        mSignedInUserPreference.setVisible(isSignedIn);

        if (isSignedIn) {
            String displayName = AuthUtils.getDisplayName(firebaseUser);
            // With a display name, the title is the name and the summary the email; with none, the
            // email becomes the title and the summary is cleared.
            if (!TextUtils.isEmpty(displayName)) {
                mSignedInUserPreference.setTitle(displayName);
                mSignedInUserPreference.setSummary(firebaseUser.getEmail());
            } else {
                mSignedInUserPreference.setTitle(firebaseUser.getEmail());
                mSignedInUserPreference.setSummary("");
            }

            if (AuthUtils.getPhotoUri(firebaseUser) != null) {
                // The avatar is loaded into an anonymous target that sets the row icon;
                // no_album_art serves as placeholder, error image and the icon left when Glide
                // clears the target.
                GlideApp.with(this).load(AuthUtils.getPhotoUri(firebaseUser))
                        .placeholder(R.drawable.no_album_art)
                        .error(R.drawable.no_album_art)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource,
                                                        Transition<? super Drawable> transition) {
                                mSignedInUserPreference.setIcon(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                mSignedInUserPreference.setIcon(R.drawable.no_album_art);
                            }
                        });
            } else {
                mSignedInUserPreference.setIcon(R.drawable.no_album_art);
            }
        }

        mSignInRequiredMsgPreference.setVisible(!isSignedIn);
        // The value from AuthUtils.isSignedIn() is the one that stays, since it is written after
        // the FirebaseUser-based value.
        mSignInRequiredMsgPreference.setVisible(!AuthUtils.isSignedIn());
    }

    private void updateManagerModeSummary() {
        boolean defaultRules = getSettings().isUsingDefaultDownloadRules();
        // The summary switches between the default-rules and custom-rules texts from the
        // repository flag.
        mConfigureManagerModePreference.setSummary(defaultRules ? R.string.pref_adm_using_default_rules
                : R.string.pref_admn_custom_rules);
    }

    private void setupExternalStorage() {
        mUseExternalStoragePreference =
                findPreference(getString(R.string.pref_use_external_storage_key));
        // The change listener decides when the switch may flip, because a folder move has to
        // happen first.
        mUseExternalStoragePreference.setOnPreferenceChangeListener(this::onUseExternalStorageChanged);
    }

    private void setupSkipSteps() {
        mSkipBackPreference =
                (EditTextPreference) findPreference(getString(R.string.pref_skip_back_step_key));
        mSkipBackPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                // Brings up a number keyboard; the listener still parses and range-checks the
                // text, because typed input can still be empty or out of range.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        mSkipBackPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try {
                    // Empty or non-numeric text throws NumberFormatException and gets the same
                    // toast as a number outside 1 to 60, such as 90, and the change is rejected.
                    int newSkipStep = Integer.parseInt((String) newValue);
                    if (isValidSkipStep(newSkipStep)) {
                        // Saved to the audio preferences and shown in the summary only after
                        // validation passes.
                        getAudioPreferences().setSkipBackSeconds(newSkipStep);
                        mSkipBackPreference.setSummary(formatSeconds(newSkipStep));
                        return true;
                    } else {
                        showToastMessage(getString(R.string.invalid_value), 0);
                        return false;
                    }
                } catch (NumberFormatException e) {
                    showToastMessage(getString(R.string.invalid_value), 0);
                    return false;
                }
            }
        });

        mSkipForwardPreference =
                (EditTextPreference) findPreference(getString(R.string.pref_skip_forward_step_key));
        mSkipForwardPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        mSkipForwardPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                try {
                    // Same parse and range check as the skip-back listener, saving the forward
                    // step instead.
                    int newSkipStep = Integer.parseInt((String) newValue);
                    if (isValidSkipStep(newSkipStep)) {
                        getAudioPreferences().setSkipForwardSeconds(newSkipStep);
                        mSkipForwardPreference.setSummary(formatSeconds(newSkipStep));
                        return true;
                    } else {
                        showToastMessage(getString(R.string.invalid_value), 0);
                        return false;
                    }
                } catch (NumberFormatException e) {
                    showToastMessage(getString(R.string.invalid_value), 0);
                    return false;
                }
            }
        });
        // Initial summaries are read from the settings repository.
        mSkipBackPreference.setSummary(formatSeconds(getSettings().getSkipBackSeconds()));
        mSkipForwardPreference.setSummary(formatSeconds(getSettings().getSkipForwardSeconds()));
    }

    private void setupV4v() {
        mV4vNoPreference = findPreference("pref_v4v_no");
        mV4vNoPreference.setOnPreferenceClickListener(this::onV4vNoClicked);
        mV4vYesPreference = findPreference("pref_v4v_yes");
        mV4vYesPreference.setOnPreferenceClickListener(this::onV4vYesClicked);
        mConfigureV4vPreference = findPreference("pref_configure_v4v");
        mConfigureV4vPreference.setOnPreferenceClickListener(this::onConfigureV4vClicked);
        // The configure row is visible only when signed in; updateAlbyState reapplies this in
        // onResume.
        V4VManager provider = V4VManager.getInstance(mConfigureV4vPreference.getContext());
        boolean signedIn = provider.isSignedIn();
        mConfigureV4vPreference.setVisible(signedIn);
    }

    private void setupPodchaser() {
        mPodchaserNoPreference = findPreference("pref_podchaser_no");
        mPodchaserNoPreference.setOnPreferenceClickListener(this::onPodchaserNoClicked);
        mPodchaserYesPreference = findPreference("pref_podchaser_yes");
        mPodchaserYesPreference.setOnPreferenceClickListener(this::onPodchaserYesClicked);
    }

    private void setupExoPlayer() {
        Preference pref = findPreference(getString(R.string.pref_enable_exoplayer_key));
        pref.setOnPreferenceChangeListener(this::onExoPlayerToggled);
    }

    /**
     * The checked state comes from PowerManager's live exemption status for this package, not from
     * a stored value, so the switch shows what the system currently allows.
     */
    public void setupBatteryOptimization() {
        String packageName = requireActivity().getPackageName();
        PowerManager powerManager =
                (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);
        mBatteryOptimizationPreference =
                (SwitchPreferenceCompat) findPreference(getString(R.string.pref_battery_optimizations));
        mBatteryOptimizationPreference.setChecked(powerManager.isIgnoringBatteryOptimizations(packageName));
        mBatteryOptimizationPreference.setOnPreferenceChangeListener(this::onBatteryOptimizationChanged);
    }

    /**
     * A speed of 0 is shown as the "use global settings" text; any other value is shown with two
     * decimals and an x, for example 1.5 as "1.50x". Locale.US keeps a dot as the decimal
     * separator.
     */
    public void updatePlaybackSpeedSummary() {
        // Null when the playback category was not set up, as in network-usage mode.
        if (mGlobalPlaybackSpeedPreference == null) return;

        float playbackSpeed = getPlaybackPreferences().getPlaybackSpeed();
        if (playbackSpeed == 0) {
            mGlobalPlaybackSpeedPreference.setSummary(R.string.use_global_settings);
        } else {
            mGlobalPlaybackSpeedPreference.setSummary(
                    String.format(Locale.US, "%.2fx", playbackSpeed)
            );
        }
    }

    private void setupPlaybackSpeed() {
        mGlobalPlaybackSpeedPreference = findPreference(getString(R.string.pref_global_playback_speed_key));
        mGlobalPlaybackSpeedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference preference) {
                // Any earlier dialog under the same tag is removed in the same transaction, so
                // repeated taps never stack two speed dialogs.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();

                Fragment prev =
                        getChildFragmentManager().findFragmentByTag("dialog_speed");
                if (prev != null) {
                    ft.remove(prev);
                }
                // Added to the back stack so Back dismisses the dialog.
                ft.addToBackStack(null);

                float currentPlaybackSpeed = getPlaybackPreferences().getPlaybackSpeed();

                // A stored speed outside 0.5 to 3.0 is replaced by 1.0. For example, 0, the "not
                // set" value, opens the dialog at 1.0x, and so does 3.5.
                if (currentPlaybackSpeed < 0.5 || currentPlaybackSpeed > 3.0) {
                    // If the stored setting is out of the range we consider valid, reset to
                    // 1.0x.
                    currentPlaybackSpeed = 1.0f;
                }

                SpeedControlFragment speedControlFragment = SpeedControlFragment.newInstance(
                        SpeedControlFragment.Mode.APP_DEFAULT, currentPlaybackSpeed, null, null);
                // show commits the prepared transaction under the dialog_speed tag.
                speedControlFragment.show(ft, "dialog_speed");
                return true;
            }
        });
    }

    /**
     * Retries the lookup with doubling delays until the preference appears. The first call passes
     * 0, which becomes 100 ms, and each retry passes double its own wait. The waits go 100, 200,
     * 400, 800, 1600 and 3200 ms, about 6.3 seconds across six retries, and the call that receives
     * 6400 gives up.
     */
    private void setupExternalPlayback(long delayMs) {
        mAllowExternalPlaybackPreference =
                findPreference("pref_allow_extern_playback");
        if (mAllowExternalPlaybackPreference == null) {

            if (delayMs == 0) {
                Logger.info("PodcastGuru", "mAllowExternalPlaybackPreference is null, will " +
                        "retry later");
                delayMs = 100;
            }

            // The preference may not be available right away; retry with increasing delay.

            if (delayMs > 5000) {
                Logger.info("PodcastGuru", "mAllowExternalPlaybackPreference is still null, giving up");
                return;
            }

            // Copied into a new final variable because the lambda can only capture effectively
            // final locals, and delayMs was reassigned above.
            long finalDelayMs = delayMs * 2;
            DisplayUtils.postDelayed(() -> retryExternalPlayback(finalDelayMs), delayMs);
            return;
        }
        mAllowExternalPlaybackPreference.setOnPreferenceChangeListener(this::onExternalPlaybackToggled);
    }

    private ActivityResultLauncher<Intent> registerVipLauncher() {
        // Purchase results go to onVipResult, which checks mAwaitingVipResult.
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onVipResult);
    }

    private ActivityResultLauncher<Intent> registerPodchaserLauncher() {
        // The callback is static because it only logs the outcome; the account rows are refreshed
        // by onResume.
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                SettingsFragment::onPodchaserLinkResult);
    }

    /**
     * Turns the download manager on only if the purchase succeeded and the flow began from that
     * switch; the flag is cleared on every result.
     */
    private void onVipResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (mAwaitingVipResult) {
                // setChecked changes the switch without calling onDlManagerToggled, so
                // setDlManagerEnabled is called directly.
                mDlManagerPreference.setChecked(true);
                setDlManagerEnabled(true);
            }
        }
        mAwaitingVipResult = false;
    }

    private void requestVip(boolean forDlManager) {
        // Set before launch so onVipResult can tell the download-manager flow from the cloud-sync
        // flow.
        mAwaitingVipResult = forDlManager;
        Intent intent = new Intent(requireContext(), BecomeVipActivity.class);
        mVipLauncher.launch(intent);
    }

    private void openUserProfile() {
        Intent intent = new Intent(mCloudSyncPreference.getContext(), UserProfileActivity.class);
        startActivity(intent);
    }

    private void openSignIn() {
        Intent intent = new Intent(mCloudSyncPreference.getContext(), SignInActivity.class);
        startActivity(intent);
    }

    /**
     * setChecked does not call the change listener, so sync is enabled only once, inside
     * tryEnableCloudSync; if not signed in the switch stays off and sign-in opens instead.
     */
    private void onEnableCloudSyncConfirmed(DialogInterface dialog, int which) {
        if (tryEnableCloudSync()) {
            mCloudSyncPreference.setChecked(true);
        }
    }

    private void onEnableCloudSyncCancelled(DialogInterface dialog, int which) {
        // Saved so the warning stays hidden on later visits, then hidden now without waiting for a
        // refresh.
        getSettings().dismissCloudSyncWarning();
        mCloudSyncWarnCategory.setVisible(false);
    }

    private boolean isVip() {
        return getSettings().isVip();
    }

    /**
     * Ensures the source folder oldFoldername exists, then runs FolderMover behind a progress
     * dialog the user cannot cancel. If the folder cannot be created, the error is logged and
     * shown, and no dialog or move follows, so the switch keeps its previous state.
     */
    private void moveStorage(String oldFoldername, String newFoldername,
                             final boolean useExternalStorage) {
        File destFolder = new File(oldFoldername);
        if (!destFolder.exists()) {
            try {
                FileUtils.forceMkdir(destFolder);
            } catch (IOException e) {
                Logger.error(LOG_TAG, "failed to create dir: " + oldFoldername, e);
                showToastMessage(e.getMessage(), 0);
                return;
            }
        }

        // The dialog blocks the screen until one of the two callbacks dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.moving_podcasts));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Now start the mover task
        new FolderMover(oldFoldername, newFoldername)
                .start(
                        v -> onMoveSucceeded(progressDialog, useExternalStorage, v),
                        ex -> onMoveFailed(progressDialog, useExternalStorage, ex)
                );
    }

    /**
     * Sets the switch to the requested value, needed because the external-storage path rejected
     * the change when it was first made.
     */
    private void onMoveSucceeded(ProgressDialog progressDialog, boolean useExternalStorage,
                                 Void v) {
        progressDialog.dismiss();
        mUseExternalStoragePreference.setChecked(useExternalStorage);
        showToast(R.string.podcasts_moved, Toast.LENGTH_SHORT);
    }

    /**
     * Sets the switch to where the files actually ended up, because a failure can leave them in
     * either folder. Any other exception type puts the switch back to its state before the request.
     */
    private void onMoveFailed(ProgressDialog progressDialog, boolean useExternalStorage,
                              Exception ex) {
        progressDialog.dismiss();
        // Nothing moved, so the files are still in the old folder and the switch goes back to the
        // opposite of the request.
        if (ex instanceof FolderMover.NothingMovedException) {
            if (useExternalStorage) {
                mUseExternalStoragePreference.setChecked(false);
            } else {
                mUseExternalStoragePreference.setChecked(true);
            }
            // Toasts are skipped when the fragment is detached, while the switch is still updated.
            if (getContext() != null) {
                showToastMessage(ex.getMessage(), 0);
            }
        } else if (ex instanceof FolderMover.PartialMoveException) {
            if (useExternalStorage) {
                mUseExternalStoragePreference.setChecked(true);
            } else {
                mUseExternalStoragePreference.setChecked(false);
            }
            if (getContext() != null) {
                showToastMessage(ex.getMessage(), 0);
            }
        } else if (ex instanceof FolderMover.NotEnoughSpaceException) {
            // Files stay where they were. The toast reports the needed and free sizes, each
            // formatted into readable units by formatFileSize.
            mUseExternalStoragePreference.setChecked(!useExternalStorage);
            if (getContext() == null) {
                return;
            }
            FolderMover.NotEnoughSpaceException nse = (FolderMover.NotEnoughSpaceException) ex;
            String totalSizeStr = Formatter.formatFileSize(getContext(), nse.getRequiredBytes());
            String freeSpaceStr = Formatter.formatFileSize(getContext(), nse.getAvailableBytes());
            showToastMessage(getString(
                    R.string.not_enough_disk_space_to_copy_files, totalSizeStr,
                    freeSpaceStr),
                    Toast.LENGTH_LONG);
        } else {
            // Any other failure restores the switch to its state before the request, without a
            // message.
            mUseExternalStoragePreference.setChecked(!useExternalStorage);
        }
    }

    /**
     * Logs an analytics event for each change and shows or hides the manager-mode row. When
     * enabling, it switches to custom download rules and, if auto-download was off, sets it to
     * Wi-Fi only and updates the list's value and summary to match.
     */
    private void setDlManagerEnabled(boolean enabled) {
        Analytics.logEvent(mConfigureManagerModePreference.getContext(),
                enabled ? "adm_turned_on" : "adm_turned_off");
        mConfigureManagerModePreference.setVisible(enabled);
        if (enabled) {
            if (getSettings().isUsingDefaultDownloadRules()) {
                // When enabled, switch from using "default rules" to using custom rules.
                getSettings().useCustomDownloadRules();
            }
            if (getSettings().getAutoDownloadMode() == AutoDownloadMode.DISABLED) {
                // Turn auto download on (Wi-Fi only) if it was disabled.
                getSettings().setAutoDownloadMode(AutoDownloadMode.ONLY_ON_WIFI);
                String autoDownloadId = getString(AutoDownloadMode.ONLY_ON_WIFI.getValueResId());
                // setValue stores the value without calling the change listener, so
                // applyAutoDownloadValue is called directly to update the summary.
                mAutoDownloadPreference.setValue(autoDownloadId);  // Select the radio button
                applyAutoDownloadValue(autoDownloadId);     // update the summary of the preference
            }
        }
    }

    /**
     * Logs the result; a grant creates the notification channels, and a denial turns the
     * notifications setting and switch off and offers to open the system notification settings.
     */
    private void onNotificationPermissionResult(Boolean granted) {
        Logger.debug("PodcastGuru",
                "askNotificationsPermission granted=" + granted);
        if (granted) {
            if (getContext() != null) {
                // Make sure the notification channels exist
                NotificationUtils.createChannels(getContext());
            }
        } else {
            // User denied the permission, so turn off the notifications preference
            this.getSettings().setNotificationsEnabled(false);
            // The switch field is null in network-usage mode, where setupNotifications does not
            // run.
            if (mNotificationsPreference != null) {
                mNotificationsPreference.setChecked(false);
            }
            showConfirmDialog(getString(R.string.notification_permission_required),
                    getString(R.string.please_enable_notifications), null,
                    getString(R.string.open_settings), getString(R.string.cancel),
                    new NotificationSettingsListener(this));
        }
    }

    /**
     * Wrapped in a method so the retry lambda in setupExternalPlayback can pass the new delay.
     */
    private void retryExternalPlayback(long delayMs) {
        setupExternalPlayback(delayMs);
    }

    /**
     * A denial follows a switch-off that was already accepted, so the switch is set back on and
     * the user is pointed to the app details screen to grant the permission.
     */
    private void onBluetoothPermissionResult(Boolean granted) {
        Logger.debug("PodcastGuru", "Bluetooth permission granted=" + granted);

        if (!granted) {
            // Permission denied, so restore the switch
            mAllowExternalPlaybackPreference.setChecked(true);
            showConfirmDialog(null,
                    getString(R.string.nearby_devices_permission_required), null,
                    getString(R.string.open_settings), getString(R.string.cancel),
                    new AppDetailsSettingsListener(this));
        }
    }

    /**
     * Only logs whether linking succeeded.
     */
    private static void onPodchaserLinkResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Logger.info("PodcastGuru", "PodChaser account linked successfully");
        } else {
            Logger.info("PodcastGuru", "PodChaser account not linked");
        }
    }

    /**
     * On Android 13 or later, asks for POST_NOTIFICATIONS only if it is not already granted; the
     * answer arrives in onNotificationPermissionResult.
     */
    protected void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Before Android 13 the permission is granted at install time.
            return;
        }

        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            // Already granted
            return;
        }

        mNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Dialog callback holding the fragment; the positive button opens the system notification
     * settings for this app's package.
     */
    private static class NotificationSettingsListener implements DialogListener {

        final SettingsFragment owner;

        NotificationSettingsListener(SettingsFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onNegativeClicked() {
            // do nothing on cancel
        }

        @Override
        public void onPositiveClicked() {
            // FLAG_ACTIVITY_NEW_TASK starts the system screen as its own task; the package extra
            // picks this app's page.
            Intent in = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, owner.getActivity().getPackageName());
            owner.startActivity(in);
        }
    }

    /**
     * Dialog callback that opens this app's system details screen, where runtime permissions such
     * as nearby devices can be granted.
     */
    private static class AppDetailsSettingsListener implements DialogListener {
        final SettingsFragment owner;

        AppDetailsSettingsListener(SettingsFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onNegativeClicked() {
            // do nothing
        }

        @Override
        public void onPositiveClicked() {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package: URI built from the activity's package name selects this app's details
            // page.
            intent.setData(Uri.fromParts("package", owner.getActivity().getPackageName(),
                    null));
            owner.startActivity(intent);
        }
    }

    /**
     * Glide target that puts the loaded avatar on the owner's signed-in V4V row, with the default
     * head icon when cleared and the error drawable on failure.
     */
    private static class AlbyImageTarget extends CustomTarget<Drawable> {

        final SettingsFragment owner;

        AlbyImageTarget(SettingsFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource,
                                    Transition<? super Drawable> transition) {
            owner.mV4vYesPreference.setIcon(resource);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            owner.mV4vYesPreference.setIcon(R.drawable.alby_icon_head_yellow_500x500);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            owner.mV4vYesPreference.setIcon(errorDrawable);
        }
    }


    /**
     * Glide target for the signed-in row that mPodchaserYesPreference holds, falling back to the
     * small service icon when cleared.
     */
    private static class PodchaserImageTarget extends CustomTarget<Drawable> {
        final SettingsFragment owner;

        PodchaserImageTarget(SettingsFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource,
                                    Transition<? super Drawable> transition) {
            owner.mPodchaserYesPreference.setIcon(resource);
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            owner.mPodchaserYesPreference.setIcon(R.drawable.ic_podchaser_small);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            owner.mPodchaserYesPreference.setIcon(errorDrawable);
        }
    }

    /**
     * Returns early when detached, since the profile loads asynchronously. A null profile gets
     * generic title and handle text, picked by whether the provider is an AlbyProvider. Otherwise
     * it shows name and handle, adds the insufficient-funds message in a colored span on a second
     * line when needed, and loads the avatar with a provider-specific placeholder.
     */
    private void showAlbyProfile(V4VManager provider, UserProfile profile) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        boolean isForAlby = provider.getProvider() instanceof AlbyProvider;
        if (profile == null) {
            Logger.info("PodcastGuru", "Error loading user profile!");
            mV4vYesPreference.setIcon(R.drawable.no_album_art);
            mV4vYesPreference.setTitle("User");
            if (isForAlby) {
                mV4vYesPreference.setSummary("@Alby");
            } else {
                mV4vYesPreference.setSummary("@Strike");
            }
            return;
        }

        mV4vYesPreference.setTitle(profile.getName());
        // With a handle, TextUtils.concat keeps the span on the second line; without one, the
        // colored message alone is the summary.
        if (provider.hasInsufficientFunds()) {
            String m = getString(R.string.insufficient_funds);
            SpannableString red = new SpannableString(m);
            red.setSpan(new ForegroundColorSpan(0xFFB43332), 0, m.length(), 0);
            if (profile.getHandle() != null) {
                mV4vYesPreference.setSummary(TextUtils.concat(profile.getHandle(), "\n", red));
            } else {
                mV4vYesPreference.setSummary(red);
            }
        } else {
            mV4vYesPreference.setSummary(profile.getHandle());
        }
        GlideApp.with(this).load(profile.getAvatarUrl())
                .placeholder(isForAlby ? R.drawable.alby_icon_head_yellow_500x500 : R.drawable.strike_logo)
                .into(new AlbyImageTarget(this));
    }

    /**
     * Returns early when detached, then fills the signed-in row with the profile's name, handle
     * and avatar, using the small service icon while loading.
     */
    private void showPodchaserProfile(PodchaserProfile profile) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPodchaserYesPreference.setTitle(profile.getName());
        mPodchaserYesPreference.setSummary(profile.getHandle());
        GlideApp.with(this)
                .load(profile.getAvatarUrl())
                .placeholder(R.drawable.ic_podchaser_small)
                .into(new PodchaserImageTarget(this));
    }

    /**
     * Logs the failure and resets the row to its generic icon, title and handle.
     */
    private void showPodchaserError(Exception ex) {
        Logger.error("PodcastGuru", "Error loading podchaser profile!", ex);
        mPodchaserYesPreference.setIcon(R.drawable.ic_podchaser_small);
        mPodchaserYesPreference.setTitle("User");
        mPodchaserYesPreference.setSummary("@username");
    }
}
