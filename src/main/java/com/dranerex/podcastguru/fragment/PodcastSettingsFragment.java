/*
 * Shows and edits one podcast's preferences. newInstance puts the podcast in the fragment
 * arguments, and onCreatePreferences reads it back, then wires each preference in turn. Each
 * preference takes its initial value from the podcast, playback or app settings, and a change
 * listener validates input and writes the new value back. When this podcast is the one currently
 * playing, the listener also pushes the change to the player or PlaybackManager. The V4V
 * preferences are shown and set up only once a PodcastValue is known, either from the podcast
 * itself or from an asynchronous PodcastIndexRepository load. Turning notifications on can pass
 * through a choice dialog, the API 33+ runtime permission request and the disabling of other
 * podcasts' notifications, and disableNotifsForOtherPodcasts carries the choice across that
 * request.
 */
package com.dranerex.podcastguru.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.DataSettingsActivity;
import com.dranerex.podcastguru.activity.dlmanager.DLManagerConfigurationActivity;
import com.dranerex.podcastguru.activity.v4v.V4VSignInActivity;
import com.dranerex.podcastguru.fragment.base.BasePreferenceFragmentCompat;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.tpi.PodcastIndexRepository;
import com.dranerex.podcastguru.repository.PlaybackManager;
import com.dranerex.podcastguru.ui.SpeedControlFragment;

import async.AsyncUtils;

import downloads.AutoDownloadMode;

import errors.LoadError;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import logging.Logger;

import notifications.NotificationSetup;

import v4v.V4VAccountManager;

/**
 * A fragment for configuring podcast settings
 */
public class PodcastSettingsFragment extends BasePreferenceFragmentCompat {
    /**
     * Argument-bundle key for the Podcast parcelable; newInstance writes it and getPodcastArgument
     * reads it.
     */
    private static final String KEY_PODCAST = "KEY_PODCAST";
    /**
     * Saved-state key that keeps the "this podcast only" notification choice across recreation
     * while a permission request is pending.
     */
    private static final String KEY_STATE_DISABLE_NOTIFS_FOR_OTHER_PODCASTS =
            "KEY_STATE_DISABLE_NOTIFS_FOR_OTHER_PODCASTS";

    /**
     * Set in enableNotifications just before the permission request is launched, and read in
     * onNotificationPermissionResult to finish the same choice once the user answers.
     */
    private boolean disableNotifsForOtherPodcasts;
    private Podcast podcast;
    private EditTextPreference introSkipPref;
    private EditTextPreference outroSkipPref;
    private SwitchPreferenceCompat autoStreamingPref;
    private EditTextPreference boostAmountPref;
    private EditTextPreference streamRatePref;
    private SwitchPreferenceCompat notificationsPref;
    /**
     * Suggested stream rate from the podcast's V4V value; it stays 0 until that value is known,
     * and updateStreamRateSummary adds the recommendation line only when it is above 0.
     */
    private long recommendedRate;
    private Preference playbackSpeedPref;
    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is created; calling registerForActivityResult later in the lifecycle
     * throws.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    granted -> onNotificationPermissionResult(granted));
    /**
     * The sign-in activity is only launched from the auto-streaming listener, so autoStreamingPref
     * is already bound when this callback runs.
     */
    private final ActivityResultLauncher<Intent> signInLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Turn auto-streaming on once the user has signed in
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // setChecked from code does not call the change listener, so the
                            // setting is stored explicitly on the next line and streaming is
                            // started by hand.
                            autoStreamingPref.setChecked(true);
                            getPodcastSettings().setAutoStreamingEnabled(podcast.getId(), true);
                            if (isCurrentPodcastPlaying()) {
                                startStreamingSats();
                            }
                        }
                    });

    /**
     * The podcast travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so no constructor parameters are needed.
     */
    public static PodcastSettingsFragment newInstance(Podcast podcast) {
        PodcastSettingsFragment podcastSettingsFragment = new PodcastSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PODCAST, podcast);
        podcastSettingsFragment.setArguments(bundle);
        return podcastSettingsFragment;
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The XML must be inflated first, because every setup method finds its preference by key
        // and casts the result straight away.
        addPreferencesFromResource(R.xml.pref_podcast);
        // podcast has to be set before the setup calls, since every one of them reads
        // getPodcastId().
        podcast = getPodcastArgument();
        setupVolumeBoostPref();
        setupTrimSilencePref();
        setupIntroSkipPref();
        setupOutroSkipPref();
        setupAutoDownloadPref();
        setupHideCompletedPref();
        setupSortOrderPref();
        setupPlaybackSpeedPref();
        setupNotificationsPref();
        // Goes last because the V4V setup may finish later, in an asynchronous callback.
        loadV4vSettings();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a fresh start there is no saved state, so the flag is false; after recreation it
        // restores the choice made before the permission request.
        disableNotifsForOtherPodcasts =
                (savedInstanceState != null && savedInstanceState.getBoolean(
                        KEY_STATE_DISABLE_NOTIFS_FOR_OTHER_PODCASTS));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_STATE_DISABLE_NOTIFS_FOR_OTHER_PODCASTS,
                disableNotifsForOtherPodcasts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundResource(R.color.defaultBackground);

        // The divider drawable is resolved with the activity theme, so any theme attributes inside
        // it resolve to the current theme.
        Drawable divider = ResourcesCompat.getDrawable(getResources(),
                R.drawable.divider_fragment_preferences_list, requireActivity().getTheme());
        setDivider(divider);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the stored speed again on every resume, so the summary matches whatever was saved
        // while the fragment was in the background.
        updatePlaybackSpeedSummary();
    }

    @Override
    public Preference findPreference(CharSequence key) {
        // Delegates unchanged; callers cast the returned Preference to the concrete type expected
        // for each key.
        return super.findPreference(key);
    }

    private String getPodcastId() {
        return podcast.getId();
    }

    /**
     * Throws IllegalArgumentException when the arguments or the podcast are missing, so a fragment
     * not built through newInstance fails in onCreatePreferences.
     */
    private Podcast getPodcastArgument() {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("No arguments given");
        }

        Podcast podcast = args.getParcelable(KEY_PODCAST);
        if (podcast == null) {
            throw new IllegalArgumentException("No podcast given");
        }

        return podcast;
    }

    private void setupSortOrderPref() {
        String sortOrderKey = getString(R.string.pref_sort_order_key);
        ListPreference sortOrderPref = (ListPreference) findPreference(sortOrderKey);
        boolean sortNewestFirst = getPodcastSettings().isSortNewestFirst(getPodcastId());
        // Index 0 has to be the "newest" entry and index 1 the oldest one in the list resource, to
        // match the value the listener compares against.
        sortOrderPref.setValueIndex(sortNewestFirst ? 0 : 1);
        sortOrderPref.setSummary(sortNewestFirst
                ? R.string.sort_newest_first
                : R.string.sort_oldest_first);
        sortOrderPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference.getKey().equals(getString(R.string.pref_sort_order_key))) {
                    // Only "newest" means newest-first; any other value, including null, is stored
                    // as oldest-first. For example, choosing "oldest" stores false.
                    boolean newSortNewestFirst = Objects.equals(newValue, "newest");
                    getPodcastSettings().setSortNewestFirst(getPodcastId(), newSortNewestFirst);

                    sortOrderPref.setSummary(getString(
                            newSortNewestFirst
                                    ? R.string.sort_newest_first
                                    : R.string.sort_oldest_first));
                }

                // Returning true lets the ListPreference keep the selected value.
                return true;
            }
        });
    }

    private void setupTrimSilencePref() {
        String trimSilenceKey = getString(R.string.pref_podcast_trim_silence_key);
        SwitchPreferenceCompat trimSilencePref = (SwitchPreferenceCompat) findPreference(trimSilenceKey);
        trimSilencePref.setChecked(getPodcastSettings().isTrimSilenceEnabled(getPodcastId()));
        trimSilencePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The setting is stored first and is applied to the player live only when this
                // podcast is the one playing.
                boolean enabled = (boolean) newValue;
                // Here the value comes before the podcast id, unlike setSortNewestFirst and the
                // other setters that take the id first.
                getPodcastSettings().setTrimSilenceEnabled(enabled, getPodcastId());
                if (isCurrentPodcastPlaying()) {
                    getPlayer().setTrimSilence(enabled);
                }

                return true;
            }
        });
    }

    private void setupVolumeBoostPref() {
        String volumeBoostKey = getString(R.string.pref_podcast_volume_boost_key);
        SwitchPreferenceCompat volumeBoostPref =
                (SwitchPreferenceCompat) findPreference(volumeBoostKey);
        volumeBoostPref.setChecked(getPodcastSettings().isVolumeBoostEnabled(getPodcastId()));
        volumeBoostPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean volumeBoostEnabled = (boolean) newValue;
                // Same value-then-id argument order as setTrimSilenceEnabled.
                getPodcastSettings().setVolumeBoostEnabled(volumeBoostEnabled, getPodcastId());
                if (isCurrentPodcastPlaying()) {
                    getPlayer().setVolumeBoost(volumeBoostEnabled);
                }

                return true;
            }
        });
    }

    /**
     * Compares this podcast's id with the player's current podcast id; when nothing is playing
     * that id can be null, and equals then returns false.
     */
    private boolean isCurrentPodcastPlaying() {
        String playingPodcastId = getPlayer().getCurrentPodcastId();
        return podcast.getId().equals(playingPodcastId);
    }

    /**
     * getQuantityString picks the plural form by count and String.format inserts the number. In
     * English, 1 selects the "one" form and 30 the "other" form.
     */
    private String formatSkipSeconds(int skipSecs) {
        String str = getResources().getQuantityString(R.plurals.n_seconds, skipSecs);
        return String.format(str, skipSecs);
    }

    private void setupIntroSkipPref() {
        String introSkipKey = getString(R.string.pref_intro_skip_time_key);
        introSkipPref = (EditTextPreference) findPreference(introSkipKey);
        introSkipPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                // Brings up a numeric keyboard; parsing is still guarded below, since an empty
                // entry or one that is too large can still get through.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        introSkipPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // The parse runs while the setter's arguments are evaluated, so bad text
                    // throws before anything is stored. For example, "" or "99999999999" gives
                    // NumberFormatException, which leads to a toast and a rejected change.
                    if (preference.getKey().equals(getString(R.string.pref_intro_skip_time_key))) {
                        getPlaybackSettings().setIntroSkipSeconds(getPodcastId(),
                                Integer.parseInt((String) newValue));
                        updateIntroSkipSummary();
                    }

                    return true;
                }
                catch (NumberFormatException nfe) {
                    // If an invalid value is given, then the preference value is not updated
                    showToast(R.string.invalid_value,
                            0);
                    // Returning false makes the EditTextPreference keep its previous text.
                    return false;
                }
            }
        });

        // The stored value is copied into the preference after the listener is attached; setText
        // does not go through the change listener, so this does not write anything back.
        int introSkipSecs = getPlaybackSettings().getIntroSkipSeconds(getPodcastId());
        introSkipPref.setText(String.valueOf(introSkipSecs));
        updateIntroSkipSummary();
    }

    private void updateIntroSkipSummary() {
        int introSkipSecs = getPlaybackSettings().getIntroSkipSeconds(getPodcastId());
        String str = formatSkipSeconds(introSkipSecs);
        introSkipPref.setSummary(str);
    }

    /**
     * Same flow as setupIntroSkipPref, but for the outro skip value.
     */
    private void setupOutroSkipPref() {
        String outroSkipKey = getString(R.string.pref_outro_skip_time_key);
        outroSkipPref = (EditTextPreference) findPreference(outroSkipKey);
        outroSkipPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        outroSkipPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    if (preference.getKey().equals(getString(R.string.pref_outro_skip_time_key))) {
                        getPlaybackSettings().setOutroSkipSeconds(getPodcastId(),
                                Integer.parseInt((String) newValue));
                        updateOutroSkipSummary();
                    }

                    return true;
                }
                catch (NumberFormatException nfe) {
                    // If an invalid value is given, then the preference value is not updated
                    showToast(R.string.invalid_value,
                            0);
                    return false;
                }
            }
        });

        int outroSkipSecs = getPlaybackSettings().getOutroSkipSeconds(getPodcastId());
        outroSkipPref.setText(String.valueOf(outroSkipSecs));
        updateOutroSkipSummary();
    }

    private void updateOutroSkipSummary() {
        int outroSkipSecs = getPlaybackSettings().getOutroSkipSeconds(getPodcastId());
        String str = formatSkipSeconds(outroSkipSecs);
        outroSkipPref.setSummary(str);
    }

    private void setupAutoDownloadPref() {
        String autoDownloadKey = getString(R.string.pref_podcast_auto_download_key);
        SwitchPreferenceCompat autoDownloadPref =
                (SwitchPreferenceCompat) findPreference(autoDownloadKey);
        // Auto-download is read from the app settings keyed by podcast id, not from the podcast
        // settings store.
        autoDownloadPref.setChecked(getAppSettings().isAutoDownloadEnabled(getPodcastId()));
        autoDownloadPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean autoDownloadEnabled = (boolean) newValue;
                // Switching on is refused while the global auto-download mode is DISABLED, and a
                // dialog offers a way to the data settings. Switching off is always accepted.
                if (autoDownloadEnabled
                        && getAppSettings().getAutoDownloadMode() == AutoDownloadMode.DISABLED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.AUTO_DOWNLOADS_DISABLED);
                    builder.setPositiveButton(R.string.open_settings,
                            (dialog, which) -> {
                                dialog.dismiss();
                                Intent dataSettingsIntent =
                                        new Intent(requireContext(), DataSettingsActivity.class);
                                startActivity(dataSettingsIntent);
                            });
                    builder.setNegativeButton(R.string.cancel,
                            (dialog, which) -> dialog.dismiss());
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Auto-downloads are disabled globally, so the switch stays off
                    return false;
                }

                getAppSettings().setAutoDownloadEnabled(getPodcastId(), autoDownloadEnabled);
                return true;
            }
        });

        Preference admNotePref =
                findPreference(getString(R.string.pref_adm_note_key));
        admNotePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The click only reaches this listener while the fragment is shown, which is when
                // getContext() is expected to be non-null.
                Context context = getContext();
                Intent intent = new Intent(context, DLManagerConfigurationActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // While the download manager is in use, its note is shown instead of the
        // auto-download switch.
        boolean downloadsManaged = getAppSettings().isDownloadManagerEnabled();
        // Exactly one of the two preferences is visible, depending on whether the download manager
        // is enabled.
        autoDownloadPref.setVisible(!downloadsManaged);
        admNotePref.setVisible(downloadsManaged);
    }

    private void setupHideCompletedPref() {
        String hideCompletedKey = getString(R.string.pref_hide_completed_episodes_key);
        SwitchPreferenceCompat hideCompletedPref =
                (SwitchPreferenceCompat) findPreference(hideCompletedKey);
        hideCompletedPref.setChecked(getPodcastSettings().isHideCompletedEpisodes(getPodcastId()));
        hideCompletedPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference.getKey().equals(getString(R.string.pref_hide_completed_episodes_key))) {
                    // Value-then-id argument order, as with the trim-silence and volume-boost
                    // setters.
                    getPodcastSettings().setHideCompletedEpisodes((Boolean) newValue, getPodcastId());
                }

                return true;
            }
        });
    }

    private void setupNotificationsPref() {
        String notificationsEnabledKey = getString(R.string.pref_podcast_notifications_enabled_key);
        notificationsPref = (SwitchPreferenceCompat) findPreference(notificationsEnabledKey);
        // The switch shows on only when both the global flag and this podcast's flag are set.
        boolean notifsEnabled =
                getAppSettings().areNotificationsEnabled()
                        && getPodcastSettings().areNotificationsEnabled(getPodcastId());

        // API 33 is the first level where POST_NOTIFICATIONS is a runtime permission. There, a
        // revoked grant shows the switch off even when both flags are true.
        if (Build.VERSION.SDK_INT >= 33) {
            if (notifsEnabled) {
                notifsEnabled =
                        (ContextCompat.checkSelfPermission(requireContext(),
                                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
            }
        }

        notificationsPref.setChecked(notifsEnabled);
        notificationsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean notificationsEnabled = (boolean) newValue;
                // Turning on writes nothing yet; the change is accepted so the switch shows on at
                // once, and the dialog or permission paths turn it back off on cancel or denial.
                // Turning off clears only this podcast's flag and leaves the global flag as it is.
                if (notificationsEnabled) {
                    showNotificationsDialog();
                } else {
                    getPodcastSettings().setNotificationsEnabled(getPodcastId(), false);
                }

                return true;
            }
        });
    }

    private void setupPlaybackSpeedPref() {
        String playbackSpeedKey = getString(R.string.pref_podcast_playback_speed_key);
        playbackSpeedPref = findPreference(playbackSpeedKey);
        playbackSpeedPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The child fragment manager ties the speed dialog to this fragment's lifecycle.
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // An earlier dialog with the same tag is removed in the same transaction, so at
                // most one speed dialog is shown.
                Fragment fragment = fm.findFragmentByTag("dialog_speed");
                if (fragment != null) {
                    // Remove the existing instance
                    ft.remove(fragment);
                }
                ft.addToBackStack(null);

                Float prefSpeed = getPlaybackSettings().getPlaybackSpeed(getPodcastId());
                // A null stored speed means 1.0x. Values outside 0.5 to 3.0 are also reset to 1.0.
                // For example, 0.0 or 3.5 become 1.0, while 2.25 stays as it is.
                float curSpeed = prefSpeed == null ? 1.0f : prefSpeed;

                // Ensure the value falls within limits
                if (curSpeed < 0.5f || curSpeed > 3.0f) {
                    curSpeed = 1.0f;
                }

                SpeedControlFragment speedControl = SpeedControlFragment.newInstance(
                        SpeedControlFragment.Mode.PODCAST_DEFAULT,
                        curSpeed,
                        getPodcastId(),
                        podcast.getTitle());
                // show adds the dialog to the transaction built above and commits it, together
                // with the removal and the back-stack entry.
                speedControl.show(ft, "dialog_speed");

                return true;
            }
        });
    }

    /**
     * A null or 0.0 speed shows the "use global settings" text. Any other value is shown with two
     * decimals in US locale, so the separator is always a dot; for example, 1.5 shows as "1.50x".
     */
    public void updatePlaybackSpeedSummary() {
        Float prefSpeed = getPlaybackSettings().getPlaybackSpeed(getPodcastId());
        if (prefSpeed != null && prefSpeed != 0.0f) {
            playbackSpeedPref.setSummary(String.format(Locale.US, "%.2fx", prefSpeed));
        }
        else {
            playbackSpeedPref.setSummary(R.string.use_global_settings);
        }
    }

    /**
     * Runs only once a V4V value is available; it binds autoStreamingPref, which the sign-in
     * callback relies on.
     */
    private void setupAutoStreamingPref() {
        String autoStreamingKey = getString(R.string.pref_v4v_auto_streaming_key);
        autoStreamingPref =
                (SwitchPreferenceCompat) findPreference(autoStreamingKey);
        autoStreamingPref.setChecked(getPodcastSettings().isAutoStreamingEnabled(getPodcastId()));
        autoStreamingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean autoStreamingEnabled = (boolean) newValue;

                // If streaming is being enabled, are we signed in first?
                if (autoStreamingEnabled) {
                    V4VAccountManager v4vAccountManager = V4VAccountManager.getInstance(getContext());
                    // When not signed in, the change is rejected and the sign-in activity starts;
                    // signInLauncher's callback switches streaming on after a successful sign-in.
                    if (!v4vAccountManager.isSignedIn()) {
                        // User needs to be signed in.
                        Intent signInIntent = new Intent(requireContext(), V4VSignInActivity.class);
                        signInLauncher.launch(signInIntent);
                        return false;
                    }
                }

                // The setting is stored before the live effect; turning off stops streaming only
                // when this podcast is the one playing.
                getPodcastSettings().setAutoStreamingEnabled(getPodcastId(),
                        autoStreamingEnabled);
                if (isCurrentPodcastPlaying()) {
                    if (autoStreamingEnabled) {
                        startStreamingSats();
                    }
                    else {
                        PlaybackManager playbackManager = PlaybackManager.getInstance(getContext());
                        playbackManager.stopStreamingSats();
                    }
                }

                return true;
            }
        });
    }

    private void setupBoostAmountPref() {
        String boostAmountKey = getString(R.string.pref_v4v_podcast_default_boost_amount_key);
        boostAmountPref = (EditTextPreference) findPreference(boostAmountKey);
        boostAmountPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        boostAmountPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // -1 stands for "not parsed", so unparsable text falls into the range check below
                // and is rejected.
                int newBoostAmount = -1;
                try {
                    newBoostAmount = Integer.parseInt((String) newValue);
                }
                catch (NumberFormatException nfe) {
                    // Invalid value; will trigger code below
                }

                // Zero falls back to the global setting
                if (newBoostAmount != 0 &&
                        (newBoostAmount < 5 || newBoostAmount > 1000000)) {
                    showToast(R.string.invalid_value, 0);
                    return false;
                }

                getPodcastSettings().setBoostAmount(getPodcastId(), newBoostAmount);
                updateBoostSummary();

                return true;
            }
        });

        int prefBoostAmount = getPodcastSettings().getBoostAmount(getPodcastId());
        boostAmountPref.setText(String.valueOf(prefBoostAmount));
        updateBoostSummary();
    }

    private void updateBoostSummary() {
        int boostAmount = getPodcastSettings().getBoostAmount(getPodcastId());
        // A stored amount of 0 or less means the global boost amount applies.
        if (boostAmount <= 0) {
            boostAmountPref.setSummary(getString(R.string.use_global_settings));
        }
        else {
            boostAmountPref.setSummary(String.format(getString(R.string.sats_amount), boostAmount));
        }
    }

    private void setupStreamRatePref() {
        String streamRateKey = getString(R.string.pref_v4v_podcast_default_stream_rate_key);
        streamRatePref = (EditTextPreference) findPreference(streamRateKey);
        streamRatePref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        streamRatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // As with the boost amount, -1 means unparsable text and is rejected by the range
                // check.
                int newStreamRate = -1;
                try {
                    newStreamRate = Integer.parseInt((String) newValue);
                }
                catch (NumberFormatException nfe) {
                    // Invalid value; will trigger code below
                }

                // The accepted range is 1 to 1000 sats per minute, and unlike the boost amount, 0
                // is rejected. For example, "0" and "1001" bring up the toast.
                if (newStreamRate < 1 || newStreamRate > 1000) {
                    showToast(R.string.invalid_value, 0);
                    return false;
                }

                getPodcastSettings().setStreamRate(getPodcastId(), newStreamRate);
                updateStreamRateSummary();

                Context context = requireContext();
                PlaybackManager playbackManager = PlaybackManager.getInstance(context);
                // The new rate is applied live only when this podcast is playing and streaming is
                // already running; this listener never starts streaming itself.
                if (isCurrentPodcastPlaying()) {
                    if (playbackManager.isStreamingSats()) {
                        playbackManager.setStreamRate(newStreamRate);
                    }
                }

                return true;
            }
        });

        int prefStreamRate = getPodcastSettings().getStreamRate(getPodcastId());
        streamRatePref.setText(String.valueOf(prefStreamRate));
        updateStreamRateSummary();
    }

    private void updateStreamRateSummary() {
        String multiLineStr;
        // With recommendedRate 50, the formatted recommendation is added on a second line below
        // the rate; with 0, nothing is added.
        if (recommendedRate > 0) {
            String recommendStr = getString(R.string.podcaster_recommends_sats_per_min);
            recommendStr = String.format(recommendStr, recommendedRate);
            multiLineStr = "\n" + recommendStr;
        }
        else {
            multiLineStr = "";
        }

        int streamRate = getPodcastSettings().getStreamRate(getPodcastId());
        // A stored rate of 0 or less means the global stream rate applies.
        if (streamRate <= 0) {
            streamRatePref.setSummary(getString(R.string.use_global_settings) + multiLineStr);
        }
        else {
            String rateStr = getString(R.string.sats_per_minute);
            rateStr = String.format(rateStr, streamRate);
            streamRatePref.setSummary(rateStr + multiLineStr);
        }
    }

    /**
     * Both paths run the same setup sequence. Without a value, the V4V preferences are never set
     * up, so their fields stay null and the category keeps its XML visibility.
     */
    private void loadV4vSettings() {
        if (podcast.getValue() != null) {
            PodcastValue podcastValue = podcast.getValue();
            // recommendedRate has to be set before setupStreamRatePref, because that method builds
            // the summary from it.
            recommendedRate = podcastValue.getSuggestedRate();

            // V4V settings are available to be shown
            Preference v4vCategory = findPreference("key_v4v_params");
            v4vCategory.setVisible(true);
            setupBoostAmountPref();
            setupStreamRatePref();
            setupAutoStreamingPref();
        }
        else {
            PodcastIndexRepository piRepository = PodcastIndexRepository.getInstance(getContext());
            piRepository.loadPodcastValue(podcast,
                    (Consumer<PodcastValue>) (v4v) -> onV4vValueLoaded(v4v));
        }
    }

    private void onV4vValueLoaded(PodcastValue value) {
        // The load can finish after the fragment has been detached; findPreference and getString
        // need an attached fragment, so such late results are dropped.
        boolean attached = isAdded() && getContext() != null;
        if (!attached) {
            return;
        }

        // A null value leaves the V4V category and its fields untouched.
        if (value != null) {
            recommendedRate = value.getSuggestedRate();

            // V4V settings are available to be shown
            Preference v4vCategory = findPreference("key_v4v_params");
            v4vCategory.setVisible(true);
            setupBoostAmountPref();
            setupStreamRatePref();
            setupAutoStreamingPref();
        }
    }

    private void showNotificationsDialog() {
        boolean globalNotifsEnabled = getAppSettings().areNotificationsEnabled();
        // With global notifications already on, no dialog appears and only this podcast is
        // enabled; other podcasts are left as they are.
        if (globalNotifsEnabled) {
            // Global notifications are enabled. Just enable notifications for this podcast
            enableNotifications(false);
        }
        else {
            // Ask whether to enable notifications for all podcasts or only this one
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setView(R.layout.component_notifications_settings_dialog);
            builder.setPositiveButton(R.string.button_okay,
                    (dialog, which) -> onNotificationDialogOk(dialog, which));
            builder.setNegativeButton(R.string.cancel,
                    (dialog, which) -> onNotificationDialogCancel(dialog, which));
            // Back or an outside tap cancels the dialog; because the switch was already accepted
            // as on, it is turned off again here.
            builder.setOnCancelListener(dialog -> notificationsPref.setChecked(false));
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // OK starts disabled, so it can only be pressed after a radio button is chosen.
            // findViewById works here because show() has already inflated the custom view.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

            RadioGroup radioGroup = dialog.findViewById(R.id.notifications_enable_mode);
            radioGroup.setOnCheckedChangeListener(
                    (group, checkedId) -> updateOkButtonState(
                            dialog, group, checkedId));
        }
    }

    /**
     * Ignores which button was checked; any selection enables OK.
     */
    private static void updateOkButtonState(AlertDialog dialog, RadioGroup group, int checkedId) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }

    private void onNotificationDialogCancel(DialogInterface dialog, int which) {
        notificationsPref.setChecked(false);
        dialog.dismiss();
    }

    private void onNotificationDialogOk(DialogInterface d, int which) {
        // The dialog's views can still be read after dismiss, so the selection is read from them
        // afterwards.
        d.dismiss();

        AlertDialog dialog = (AlertDialog) d;
        RadioGroup radioGroup = dialog.findViewById(R.id.notifications_enable_mode);
        int checkedButtonId = radioGroup.getCheckedRadioButtonId();
        // "All podcasts" turns on the global flag and this podcast, and does not change other
        // podcasts' flags. "This podcast only" also switches off every other subscribed podcast.
        // An unknown id is logged and nothing is stored.
        if (checkedButtonId == R.id.rb_all_podcasts) {
            enableNotifications(false);
        }
        else if (checkedButtonId == R.id.rb_this_podcast_only) {
            enableNotifications(true);
        }
        else {
            Logger.error("PodcastGuru",
                    "component_notifications_settings_dialog: unknown radio button id");
        }
    }

    /**
     * On API 33+ without the grant, the choice is stashed and the permission request starts;
     * onNotificationPermissionResult continues the flow. In every other case the choice is applied
     * at once.
     */
    private void enableNotifications(boolean disableOthers) {
        if (Build.VERSION.SDK_INT >= 33) {
            Context context = requireContext();
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Need to ask for permission first
                disableNotifsForOtherPodcasts = disableOthers;
                permissionLauncher.launch(
                        Manifest.permission.POST_NOTIFICATIONS);
                return;
            }
        }

        applyNotificationChoice(disableOthers);
    }

    private void applyNotificationChoice(boolean disableOthers) {
        if (disableOthers) {
            runAfterDisablingOthers(() -> enableNotificationsForPodcast());
        }
        else {
            enableNotificationsForPodcast();
        }
    }

    private void runAfterDisablingOthers(Runnable r) {
        // The id is read now, before the asynchronous subscription load, and passed to the
        // callback.
        String pid = getPodcastId();
        // whenReady calls back once the subscriptions are available; their map keys are taken as
        // podcast ids.
        AsyncUtils.whenReady(getPodcastRepository().getSubscriptions(),
                (podcasts) -> disableOtherPodcastNotifications(pid, r, (Map) podcasts));
    }

    private void disableOtherPodcastNotifications(String pid, Runnable r, Map podcasts) {
        // A null map skips the disabling step but still runs r, so this podcast is enabled anyway.
        if (podcasts != null) {
            Set<String> podcastIds = podcasts.keySet();
            for (String podcastId : podcastIds) {
                if (!podcastId.equals(pid)) {
                    getPodcastSettings().setNotificationsEnabled(podcastId, false);
                }
            }
        }

        r.run();
    }

    private void enableNotificationsForPodcast() {
        // Both the global and the per-podcast flags must be true for setupNotificationsPref to
        // show the switch on, so both are set.
        if (!getAppSettings().areNotificationsEnabled()) {
            getAppSettings().setNotificationsEnabled(true);
        }

        getPodcastSettings().setNotificationsEnabled(getPodcastId(), true);
    }

    private void onNotificationPermissionResult(Boolean granted) {
        Logger.debug("PodcastGuru", "askNotificationsPermission granted=" + granted);
        // Granted: notification setup runs, then the stashed choice is applied. Denied: the switch
        // and the global flag are cleared, which leaves every podcast's notifications off, and a
        // dialog offers the system settings through NotificationSettingsCallback.
        if (granted) {
            // Set up notifications now that the permission is granted
            Context context = getContext();
            // The permission result can arrive while the fragment is detached; NotificationSetup
            // then is not initialized, but the choice is still applied.
            if (context != null) {
                NotificationSetup.init(context);
            }

            applyNotificationChoice(disableNotifsForOtherPodcasts);
        }
        else {
            notificationsPref.setChecked(false);
            getAppSettings().setNotificationsEnabled(false);

            // Explain how to enable notifications from the system settings
            showAlertDialog(getString(R.string.notification_permission_required),
                    getString(R.string.please_enable_notifications),
                    null,
                    getString(R.string.open_settings),
                    getString(R.string.cancel),
                    new NotificationSettingsCallback(this));
        }
    }

    private void startStreamingSats() {
        // Takes the player's current episode id and loads that feed item asynchronously; streaming
        // starts only when a non-null item comes back, and a load error or a null item is only
        // logged.
        String itemId = getPlayer().getCurrentEpisodeId();
        getEpisodeRepository().loadFeedItem(itemId,
                (feedItem) -> onStreamItemLoaded(itemId, (FeedItem) feedItem),
                (error) -> onStreamItemLoadFailed(itemId, (LoadError) error));
    }

    private static void onStreamItemLoadFailed(String feedItemId, LoadError error) {
        Logger.error("PodcastGuru",
                "Can't start streaming sats: feedItem load failed for id=" + feedItemId);
    }

    private void onStreamItemLoaded(String feedItemId, FeedItem feedItem) {
        if (feedItem != null) {
            PlaybackManager playbackManager = PlaybackManager.getInstance(getContext());
            // Streaming is tied to this fragment's podcast, which callers have already checked is
            // the one playing.
            playbackManager.startStreamingSats(podcast, feedItem);
        }
        else {
            Logger.error("PodcastGuru",
                    "Can't start streaming sats: feedItem not found for id=" + feedItemId);
        }
    }
}
