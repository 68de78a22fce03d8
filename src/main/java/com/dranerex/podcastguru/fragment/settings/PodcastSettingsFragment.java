/*
 * Builds the per-podcast settings screen for the Podcast passed in the arguments bundle. Each
 * setup method finds its preference, shows the stored value and installs a listener that writes
 * changes back under this podcast's key. Volume boost, trim silence, auto-streaming and stream
 * rate changes also reach the app-wide player settings or ValueStreamer, but only while this
 * podcast is the active collection. Enabling notifications chains a dialog, an optional runtime
 * permission request and an optional pass over all subscriptions, and carries the user's choice
 * across them in mNotifsDisabledForOthers.
 */
package com.dranerex.podcastguru.fragment.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.settings.dlmanager.DLManagerConfigurationActivity;
import com.dranerex.podcastguru.activity.v4v.V4VSignInActivity;
import com.dranerex.podcastguru.fragment.base.BasePreferenceFragmentCompat;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.tpi.PodcastIndexRepository;
import com.dranerex.podcastguru.ui.SpeedControlFragment;

import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import unnamed.DbResult;
import unnamed.SoftAssertions;
import unnamed.DebugLogger;
import unnamed.NotificationChannelHelper;
import androidx.core.content.res.ResourcesCompat;
import unnamed.Subscriptions;
import unnamed.ValuePaymentManager;
import unnamed.ValueStreamer;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;

public class PodcastSettingsFragment extends BasePreferenceFragmentCompat {

    /**
     * Bundle key under which onSaveInstanceState stores mNotifsDisabledForOthers, so that
     * onViewCreated can restore it when the fragment is recreated.
     */
    private static final String KEY_STATE_DISABLE_NOTIFS_FOR_OTHER_PODCASTS = "KEY_STATE_DISABLE_NOTIFS_FOR_OTHER_PODCASTS";

    /**
     * Arguments key for the Parcelable Podcast that newInstance writes and getPodcastFromArguments
     * reads.
     */
    private static final String KEY_PODCAST = "KEY_PODCAST";

    private static final String TAG = "PodcastGuru";

    /**
     * Assigned in onCreatePreferences from the arguments. Every per-podcast read and write in this
     * class goes through its key.
     */
    public Podcast mPodcast;

    /**
     * These are kept as fields because summary updaters, dialogs and result callbacks reach them
     * after their setup method has run.
     */
    public EditTextPreference mIntroSkipPreference, mOutroSkipPreference;
    /**
     * Read by the permission callback and the notifications dialog to uncheck the switch when
     * enabling is abandoned.
     */
    public SwitchPreferenceCompat mNotificationsPreference;
    public Preference mPlaybackSpeedPreference;

    /**
     * Assigned only when loadV4vParams has a PodcastValue, so the boost and stream-rate summary
     * updaters depend on that setup having run.
     */
    public EditTextPreference mBoostAmountPreference;
    public EditTextPreference mStreamRatePreference;
    public SwitchPreferenceCompat mV4vAutoStreamingPreference;
    /**
     * True means the user chose to turn notifications off for every other podcast. It survives the
     * asynchronous permission request because the launcher callback reads it.
     */
    public boolean mNotifsDisabledForOthers;

    // TODO: should we give this a default value, for when it's not explicitly available?
    public long mRecommendedSatsPerMin;

    /**
     * Limits for the boost amount editor: a value of 0, or any value from 5 to 1000000, is
     * accepted.
     */
    private static final int MIN_SATS_PER_SECOND = 5;
    private static final int MAX_SATS_PER_SECOND = 1000000;
    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * fragment is created, as the AndroidX activity result API requires.
     */
    public final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                        DebugLogger.debug(TAG, "askNotificationsPermission granted=" + isGranted);
                        // On grant, the channels are registered if a context is still attached.
                        // The choice stashed before the request is then applied.
                        if (isGranted) {
                            if (getContext() != null) {
                                NotificationChannelHelper.registerChannels(getContext());
                            }
                            applyNotificationsSetting(mNotifsDisabledForOthers);
                        } else {
                            // On denial, the switch is unchecked and the global notifications flag
                            // is cleared too. A confirm dialog then offers to open the app's
                            // system notification settings.
                            mNotificationsPreference.setChecked(false);
                            getDownloader().setNotificationsEnabled(false);
                            showConfirmDialog(getString(R.string.notification_permission_required),
                                    getString(R.string.please_enable_notifications), null,
                                    getString(R.string.open_settings), getString(R.string.cancel),
                                    new NotificationSettingsListener(this));
                        }
                    }
            );

    /**
     * Packs the podcast into the arguments bundle, which the framework restores with the fragment
     * after recreation.
     */
    public static PodcastSettingsFragment newInstance(Podcast podcast) {
        PodcastSettingsFragment fragment = new PodcastSettingsFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PODCAST, podcast);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Syncs the per-podcast auto-download switch and the adm note preference. At most one of the
     * two is shown, depending on getDownloader().isSkipSilence().
     */
    private void setupAutoDownloadPreferences() {
        SwitchPreferenceCompat autoDownloadPreference =
                (SwitchPreferenceCompat) findPreference(getString(R.string.pref_podcast_auto_download_key));
        autoDownloadPreference.setChecked(getDownloader().isAutoDownloadEnabledForPodcast(getPodcastId()));
        // AutoDownloadChangeListener may refuse a change to on and leave the switch off when
        // global auto-download is disabled.
        autoDownloadPreference.setOnPreferenceChangeListener(new AutoDownloadChangeListener(this));


        Preference admPreference = findPreference(getString(R.string.pref_adm_note_key));
        admPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference preference) {
                Intent intent = new Intent(getContext(), DLManagerConfigurationActivity.class);
                startActivity(intent);
                return true;
            }
        });

        boolean admEnabled = getDownloader().isSkipSilence();
        // When isSkipSilence returns true, the switch is hidden and the note, which opens
        // DLManagerConfigurationActivity, is shown. Otherwise the reverse holds.
        autoDownloadPreference.setVisible(!admEnabled);
        admPreference.setVisible(admEnabled);
    }

    private void setupNotificationsPreference() {
        mNotificationsPreference = (SwitchPreferenceCompat) findPreference(
                getString(R.string.pref_podcast_notifications_enabled_key));
        // The switch shows on only if notifications are enabled both globally and for this
        // podcast. On Android 13 (TIRAMISU) and later the POST_NOTIFICATIONS permission must also
        // be granted, so a revoked permission shows the switch off even when both stored flags are
        // on.
        boolean value = getDownloader().isNotificationsEnabled()
                && getQueueManager().isPodcastNotificationsEnabled(getPodcastId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Double-check that the notifications permission is granted
            value = value && ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        mNotificationsPreference.setChecked(value);
        mNotificationsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (Boolean) newValue;
                // Turning the switch on stores nothing yet; the dialog and the permission flow
                // decide what to save. Turning it off clears only this podcast's flag and leaves
                // the global flag untouched.
                if (value) {
                    showNotificationsSettingsDialog();
                } else {
                    getQueueManager().setPodcastNotificationsEnabled(getPodcastId(), false);
                }
                // The change is always accepted so the switch flips at once. The dialog's cancel
                // paths and the denied-permission callback uncheck it again.
                return true;
            }
        });
    }

    private void setupPlaybackSpeedPreference() {
        mPlaybackSpeedPreference = findPreference(getString(R.string.pref_podcast_playback_speed_key));
        mPlaybackSpeedPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(@NonNull Preference preference) {
                // A speed dialog already attached under the same tag is removed in the same
                // transaction, so repeated clicks do not stack two dialogs.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                Fragment prev = getChildFragmentManager().findFragmentByTag("dialog_speed");
                if (prev != null) {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);
                // Create and show the dialog.
                Float currentValue = getStorageManager().getPodcastPlaybackSpeed(getPodcastId());
                if (currentValue == null) {
                    currentValue = 1f;
                }

                // If we're outside of the allowed range, set it to 1.
                if (currentValue < 0.5f || currentValue > 3.0f) {
                    // A stored speed outside 0.5 to 3.0 also opens the dialog at 1x. For example,
                    // 4.0, or the 0 that updatePlaybackSpeedSummary treats as "use global", both
                    // start at 1.0.
                    currentValue = 1f;
                }

                // The dialog targets this podcast's default speed (PODCAST_DEFAULT) and receives
                // the podcast id and owner.
                SpeedControlFragment dialogFragment = SpeedControlFragment
                        .newInstance(SpeedControlFragment.SpeedTarget.PODCAST_DEFAULT, currentValue,
                                getPodcastId(), mPodcast.getOwner());
                dialogFragment.show(ft, "dialog_speed");
                return true;
            }
        });
    }

    /**
     * Shows the value-for-value section and sets up its three preferences once a PodcastValue is
     * known. The value's suggested sats per minute become mRecommendedSatsPerMin, which the
     * stream-rate summary reads, so it is assigned before setupStreamRatePreference runs.
     */
    private void loadV4vParams() {
        final PodcastValue firstValue = mPodcast.getFirstValue();
        if (firstValue != null) {
            mRecommendedSatsPerMin = firstValue.getSuggestedSats();
            Preference v4vParams = findPreference("key_v4v_params");
            v4vParams.setVisible(true);
            setupBoostAmountPreference();
            setupStreamRatePreference();
            setupV4vAutoStreamingPreference();
        } else {
            // When the podcast carries no value, one is requested from PodcastIndexRepository, and
            // the callback repeats the same setup.
            PodcastIndexRepository podcastIndex = PodcastIndexRepository.getInstance(getContext());
            podcastIndex.refreshPodcastValue(mPodcast, new Consumer<PodcastValue>() {
                @Override
                public void accept(PodcastValue podcastValue) {
                    // The callback can arrive after the fragment has been detached, so it checks
                    // isAdded and the context before touching preferences. A null result leaves
                    // the section's visibility as it was.
                    if (isAdded() && getContext() != null && podcastValue != null) {
                        mRecommendedSatsPerMin = podcastValue.getSuggestedSats();
                        Preference v4vParams = findPreference("key_v4v_params");
                        v4vParams.setVisible(true);
                        setupBoostAmountPreference();
                        setupStreamRatePreference();
                        setupV4vAutoStreamingPreference();
                    }
                }
            });
        }
    }

    /**
     * Loads the feed item whose id app settings holds as the current media id, then starts
     * streaming for it. Both callers invoke this only when isPodcastActive returns true.
     */
    public final void startSatsStreaming() {
        final String feedItemId = getAppSettings().getMediaId();
        getFeedManager().loadFeedItem(feedItemId, createHelper(), new Consumer<DbResult<FeedItem>>() {
            @Override
            public void accept(DbResult<FeedItem> result) {
                // On success, the loaded item and this podcast go to the shared ValueStreamer. A
                // failed load is only logged with its error.
                if (result.isSuccess()) {
                    ValueStreamer vs = ValueStreamer.getInstance(getContext());
                    vs.startStreaming(mPodcast, (FeedItem) result.getData());
                } else {
                    DebugLogger.error(TAG, "Can't start streaming sats: feedItem could not be loaded for id=" + feedItemId,
                            result.getError());
                }
            }
        });
    }

    /**
     * Shows a dialog to allow the user to configure whether notifications should be enabled for this
     * podcast only, or for all podcasts.
     */
    public final void showNotificationsSettingsDialog() {
        // If notifications are already enabled globally, skip the dialog and apply directly.
        if (getDownloader().isNotificationsEnabled()) {
            // When notifications are already on globally, no dialog is shown: this podcast is
            // enabled and other podcasts keep their settings.
            applyNotificationsEnabled(false);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // The layout supplies the RadioGroup that both button handlers and the enabling listener
        // below read.
        builder.setView(R.layout.component_notifications_settings_dialog);

        builder.setPositiveButton(R.string.button_okay, (dialog, which) -> {
            dialog.dismiss();

            RadioGroup rg = ((AlertDialog) dialog).findViewById(R.id.notifications_enable_mode);
            int checkedButtonId = rg.getCheckedRadioButtonId();

            // "All podcasts" maps to disableAllOthers = false, leaving other podcasts as they are.
            // "This podcast only" maps to true, which turns notifications off for every other
            // subscription.
            if (checkedButtonId == R.id.rb_all_podcasts) {
                applyNotificationsEnabled(false);
            } else if (checkedButtonId == R.id.rb_this_podcast_only) {
                applyNotificationsEnabled(true);
            } else {
                DebugLogger.error(TAG, "component_notifications_settings_dialog: unknown radio button id");
            }
        });

        // Cancel, and a back or outside dismissal through the cancel listener, both revert the
        // switch that the change listener had already accepted as on.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            mNotificationsPreference.setChecked(false);
            dialog.dismiss();
        });
        builder.setOnCancelListener(dialog -> mNotificationsPreference.setChecked(false));

        AlertDialog dialog = builder.create();
        dialog.show();
        // The window layout is set after show() so that the dialog spans the full screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // OK starts disabled and is enabled by the first radio selection, so the positive handler
        // normally sees a checked id and its else branch only logs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        RadioGroup rg = dialog.findViewById(R.id.notifications_enable_mode);
        rg.setOnCheckedChangeListener((group, checkedId) ->
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true));

    }

    /**
     * Handles what happens when the user has chosen to enable notifications either for all podcasts
     * or just for this one. The notifications permission will also be requested, if necessary.
     *
     * @param disableAllOthers whether all other podcasts should have their notification settings
     *                         disabled, if they currently have them enabled. If true,  this will
     *                         result in a query being run in the background.
     */
    public final void applyNotificationsEnabled(boolean disableAllOthers) {
        // Make sure that the user has approved the notifications permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The choice is stored in the field because the permission result arrives later, in
            // notificationPermissionLauncher's callback, which passes it to
            // applyNotificationsSetting.
            mNotifsDisabledForOthers = disableAllOthers;
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            return;
        }

        // Below Android 13, or when the permission is already granted, the choice is applied at
        // once.
        applyNotificationsSetting(disableAllOthers);
    }

    /**
     * Disables notifications for all podcasts other than this one, if they currently have
     * notifications enabled.
     *
     * @param completionCallback run once the other podcasts have been updated
     */
    public final void disableOtherPodcastChannels(Runnable completionCallback) {
        // The id is captured before the asynchronous observation, and the loop compares each
        // subscription key against it.
        final String currPodcastId = getPodcastId();
        // Observes the subscriptions LiveData once and treats its keys as podcast ids. Every id
        // except the current one gets notifications turned off, whether or not they were on.
        Subscriptions.observeOnce((androidx.lifecycle.LiveData<java.util.Map<String, Object>>) getSearchManager().getAllSubscriptionsLiveData(), podcastToCheckStatusMap -> {

            // A null map skips the loop but still runs the callback, so this podcast is enabled
            // either way.
            if (podcastToCheckStatusMap != null) {
                for (String podcastId : podcastToCheckStatusMap.keySet()) {
                    if (!podcastId.equals(currPodcastId)) {
                        getQueueManager().setPodcastNotificationsEnabled(podcastId, false);
                    }
                }
            }
            // The callback runs only after the loop, so this podcast is enabled after the others
            // have been disabled.
            completionCallback.run();
        });
    }

    /**
     * Sets the global flag only if it was off, then sets this podcast's flag. Neither flag is ever
     * turned off here.
     */
    public final void enablePodcastNotifications() {
        // Enable notifications globally, if they haven't been enabled yet.
        if (!getDownloader().isNotificationsEnabled()) {
            getDownloader().setNotificationsEnabled(true);
        }
        // And enable notifications just for this podcast.
        getQueueManager().setPodcastNotificationsEnabled(getPodcastId(), true);
    }

    /**
     * Applies notifications settings based on the user's choices in the
     * component_notifications_settings_dialog dialog.
     *
     * @param disableAllOthers whether all other podcasts should have their notification settings
     *                         disabled, if they currently have them enabled. If true,  this will
     *                         result in a query being run in the background.
     */
    public final void applyNotificationsSetting(boolean disableAllOthers) {
        // Disable notifications for each podcast that had notifications on at this point.
        if (disableAllOthers) {
            // Enabling is deferred until the subscriptions pass completes. The false branch
            // enables at once without touching other podcasts.
            disableOtherPodcastChannels(this::enablePodcastNotifications);
        } else {
            enablePodcastNotifications();
        }
    }

    /**
     * The plural form is chosen from the seconds count and then the number is substituted into it;
     * for example, 1 selects the "one" form and 30 the "other" form.
     */
    public final String formatSecondsText(int seconds) {
        return String.format(getResources().getQuantityString(R.plurals.n_seconds, seconds),
                seconds);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle bundle, @Nullable String s) {
        // The preferences must be inflated before any setup method calls findPreference.
        addPreferencesFromResource(R.xml.pref_podcast);

        // Assigned before the setup calls because each of them reads getPodcastId.
        mPodcast = getPodcastFromArguments();
        setupVolumeBoostPreference();
        setupTrimSilencePreference();
        setupIntroSkipPreference();
        setupOutroSkipPreference();

        setupAutoDownloadPreferences();
        setupHideCompletedPreference();
        setupSortOrderPreference();

        setupPlaybackSpeedPreference();
        // Assigns mNotificationsPreference, which the permission callback and the notifications
        // dialog use later.
        setupNotificationsPreference();

        // Runs last because it may finish asynchronously after onCreatePreferences returns.
        loadV4vParams();
    }

    /**
     * The podcast key identifies this podcast in every manager call and is also compared with the
     * active collection id.
     */
    public final String getPodcastId() {
        return mPodcast.getKey();
    }

    public final void setupHideCompletedPreference() {
        final String key = getString(R.string.pref_hide_completed_episodes_key);
        SwitchPreferenceCompat hideCompletedPreference = (SwitchPreferenceCompat) findPreference(key);

        hideCompletedPreference.setChecked(getStorageManager().isHideCompletedForPodcast(getPodcastId()));
        hideCompletedPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // This listener is attached only to this preference, so the key check passes. The
                // flag is stored in the storage manager, not the queue manager.
                if (preference.getKey().equals(key)) {
                    getStorageManager().setHideCompletedForPodcast((Boolean) newValue, getPodcastId());
                }
                return true;
            }
        });
    }

    /**
     * Loads and edits the intro skip time, which this class stores and formats as seconds.
     */
    public final void setupIntroSkipPreference() {
        final String key = getString(R.string.pref_intro_skip_time_key);
        mIntroSkipPreference = (EditTextPreference) findPreference(key);

        // Only allow numeric input
        mIntroSkipPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                // The number input type limits the keyboard to digits, but an empty entry still
                // reaches Integer.parseInt.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });

        mIntroSkipPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    if (preference.getKey().equals(key)) {
                        String text = (String) newValue;
                        // The time is stored first, then the summary is re-read from storage, so
                        // the summary shows the saved value.
                        getStorageManager().setIntroSkipTime(getPodcastId(), Integer.parseInt(text));
                        updateIntroSkipSummary();
                    }
                } catch (NumberFormatException nfe) {
                    // Empty text, or digits beyond int range, throw here: a toast is shown, and
                    // returning false keeps the preference's previous text.
                    showToastResource(R.string.invalid_value, Toast.LENGTH_SHORT);
                    return false;
                }

                return true;
            }
        });

        // Pre-fills the editor with the stored value; for example, a stored 15 opens the dialog
        // showing "15".
        int introSkipTime = getStorageManager().getIntroSkipTime(getPodcastId());
        mIntroSkipPreference.setText(String.valueOf(introSkipTime));
        updateIntroSkipSummary();
    }

    /**
     * Mirrors setupIntroSkipPreference for the outro skip time, with the same parsing and
     * rejection rules.
     */
    public final void setupOutroSkipPreference() {
        final String key = getString(R.string.pref_outro_skip_time_key);
        mOutroSkipPreference = (EditTextPreference) findPreference(key);

        // Only allow numeric input
        mOutroSkipPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });

        mOutroSkipPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    if (preference.getKey().equals(key)) {
                        String text = (String) newValue;
                        getStorageManager().setOutroSkipTime(getPodcastId(), Integer.parseInt(text));
                        updateOutroSkipSummary();
                    }
                } catch (NumberFormatException nfe) {
                    showToastResource(R.string.invalid_value, Toast.LENGTH_SHORT);
                    return false;
                }

                return true;
            }
        });

        int outroSkipTime = getStorageManager().getOutroSkipTime(getPodcastId());
        mOutroSkipPreference.setText(String.valueOf(outroSkipTime));
        updateOutroSkipSummary();
    }

    /**
     * Re-declared with a public Preference return type; it only delegates to the superclass.
     */
    @Override
    public Preference findPreference(CharSequence key) {
        return super.findPreference(key);
    }

    public final void setupSortOrderPreference() {
        final String key = getString(R.string.pref_sort_order_key);
        final ListPreference sortOrderPreference = (ListPreference) findPreference(key);
        // A stored newest-first flag of true selects entry 0 and false selects entry 1; the
        // summary follows the same flag.
        boolean reverse = getQueueManager().isSortNewestFirst(getPodcastId());

        // Entry 0 is newest first, entry 1 oldest first
        sortOrderPreference.setValueIndex(reverse ? 0 : 1);
        sortOrderPreference.setSummary(reverse ? R.string.sort_newest_first :
                R.string.sort_oldest_first);

        sortOrderPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference.getKey().equals(key)) {
                    // Only the entry value "newest" means newest first; any other value stores
                    // oldest first.
                    boolean reverse = Objects.equals(newValue, "newest");
                    getQueueManager().setSortNewestFirst(getPodcastId(), reverse);
                    sortOrderPreference.setSummary(reverse ? R.string.sort_newest_first :
                            R.string.sort_oldest_first);
                }
                return true;
            }
        });
    }

    public final void setupTrimSilencePreference() {
        SwitchPreferenceCompat trimSilencePreference =
                (SwitchPreferenceCompat) findPreference(getString(R.string.pref_podcast_trim_silence_key));

        // The initial state and every change go through the queue manager under this podcast's id.
        trimSilencePreference.setChecked(getQueueManager().isTrimSilenceEnabled(getPodcastId()));
        trimSilencePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean trimSilence = (Boolean) newValue;
                getQueueManager().setTrimSilenceEnabled(trimSilence, getPodcastId());

                // Also set the player to match, if the current podcast is active
                if (isPodcastActive()) {
                    // Trim silence is copied into the app-wide setting only while this podcast is
                    // the active collection, so playback of another podcast is left unchanged.
                    getAppSettings().setTrimSilence(trimSilence);
                }

                return true;
            }
        });
    }

    public final void setupV4vAutoStreamingPreference() {

        mV4vAutoStreamingPreference = (SwitchPreferenceCompat) findPreference(
                getString(R.string.pref_v4v_auto_streaming_key));

        mV4vAutoStreamingPreference.setChecked(getQueueManager().isAutoStreamingEnabled(getPodcastId()));
        mV4vAutoStreamingPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean autoStreaming = (Boolean) newValue;
                // Enabling requires ValuePaymentManager to report itself available. Otherwise the
                // sign-in screen is launched and the change refused, so the switch stays off until
                // signInLauncher's result turns it on.
                if (autoStreaming && !ValuePaymentManager.getInstance(getContext()).isAvailable()) {
                    Intent intent = new Intent(requireContext(), V4VSignInActivity.class);
                    signInLauncher.launch(intent);
                    return false; // Don't auto-enable anything until they sign in
                }
                // The flag is stored before the streamer is touched, whether the switch is turning
                // on or off.
                getQueueManager().setAutoStreamingEnabled(getPodcastId(), autoStreaming);

                // For the active podcast, the live stream is started or stopped to match the new
                // state.
                if (isPodcastActive()) {
                    if (autoStreaming) {
                        startSatsStreaming();
                    } else {
                        ValueStreamer.getInstance(getContext()).stopStreaming();
                    }
                }

                return true;
            }
        });
    }

    /**
     * Receives the result of V4VSignInActivity launched from the auto-streaming switch. Any result
     * other than RESULT_OK stores nothing and leaves the switch off.
     */
    public final ActivityResultLauncher<Intent> signInLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult o) {
                            int resultCode = o.getResultCode();

                            if (resultCode == Activity.RESULT_OK) {
                                // User is now signed in, so toggle the switch
                                mV4vAutoStreamingPreference.setChecked(true);
                                // Programmatic setChecked does not call the change listener, so
                                // the flag is stored here explicitly and streaming is started for
                                // the active podcast.
                                getQueueManager().setAutoStreamingEnabled(mPodcast.getKey(), true);

                                if (isPodcastActive()) {
                                    startSatsStreaming();
                                }
                            }
                        }
                    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The background and list divider are applied to the view built by the superclass, using
        // the activity's theme for the drawable.
        view.setBackgroundResource(R.color.defaultBackground);
        setDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_fragment_preferences_list,
                requireActivity().getTheme()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The speed summary is re-read from storage on every resume, not only once at creation.
        updatePlaybackSpeedSummary();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending notifications choice so that it survives recreation while the
        // permission request is in flight.
        outState.putBoolean(KEY_STATE_DISABLE_NOTIFS_FOR_OTHER_PODCASTS, mNotifsDisabledForOthers);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to false when there is no saved state.
        mNotifsDisabledForOthers =
                savedInstanceState != null && savedInstanceState.getBoolean(KEY_STATE_DISABLE_NOTIFS_FOR_OTHER_PODCASTS);
    }

    /**
     * Per-podcast volume boost, with the same active-podcast mirroring rule as trim silence.
     */
    public final void setupVolumeBoostPreference() {
        SwitchPreferenceCompat volumeBoostPreference =
                (SwitchPreferenceCompat) findPreference(getString(R.string.pref_podcast_volume_boost_key));
        volumeBoostPreference.setChecked(getQueueManager().isVolumeBoostEnabled(getPodcastId()));
        volumeBoostPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean boost = (Boolean) newValue;
                getQueueManager().setVolumeBoostEnabled(boost, getPodcastId());

                // Also set the global settings to match, if the current podcast is active
                if (isPodcastActive()) {
                    // The app-wide setting follows only while this podcast is the active
                    // collection.
                    getAppSettings().setVolumeBoost(boost);
                }
                return true;
            }
        });
    }

    /**
     * True when the app settings' collection id equals this podcast's key. A null collection id
     * gives false, because equals(null) is false.
     */
    public final boolean isPodcastActive() {
        String activePodcast = getAppSettings().getCollectionId();
        return mPodcast.getKey().equals(activePodcast);
    }

    /**
     * Returns the podcast from the arguments. If the arguments or the podcast are missing, it
     * reports through SoftAssertions and returns null.
     */
    public final Podcast getPodcastFromArguments() {
        Bundle args = getArguments();
        if (args != null) {
            Podcast podcast = args.getParcelable(KEY_PODCAST);
            if (podcast != null) {
                return podcast;
            }
            SoftAssertions.fail("No podcast given");
        } else {
            SoftAssertions.fail("No arguments given");
        }
        return null;
    }

    /**
     * The summary reads back from storage rather than the entered text, so it always shows the
     * saved time.
     */
    public final void updateIntroSkipSummary() {
        int skipSeconds = getStorageManager().getIntroSkipTime(getPodcastId());
        String seconds = formatSecondsText(skipSeconds);
        mIntroSkipPreference.setSummary(seconds);
    }

    public final void updateOutroSkipSummary() {
        int skipSeconds = getStorageManager().getOutroSkipTime(getPodcastId());
        String seconds = formatSecondsText(skipSeconds);
        mOutroSkipPreference.setSummary(seconds);
    }

    public void updatePlaybackSpeedSummary() {
        Float podcastSpeed = getStorageManager().getPodcastPlaybackSpeed(getPodcastId());
        // A null or 0 speed means no per-podcast override. Any other value is shown with two
        // decimals in the US locale; for example, 1.5 becomes "1.50x" with a dot even where a
        // comma is the decimal separator.
        if (podcastSpeed == null || podcastSpeed == 0) {
            mPlaybackSpeedPreference.setSummary(R.string.use_global_settings);
        } else {
            mPlaybackSpeedPreference.setSummary(String.format(Locale.US, "%.2fx", podcastSpeed));
        }
    }

    public final void updateBoostSummary() {
        int satsAmount = getQueueManager().getBoostAmount(getPodcastId());
        // Zero or a negative amount shows the global-settings text. The boost editor accepts 0 for
        // this meaning.
        if (satsAmount <= 0) {
            mBoostAmountPreference.setSummary(getString(R.string.use_global_settings));

        } else {
            mBoostAmountPreference.setSummary(String.format(getString(R.string.sats_amount),
                    satsAmount));
        }
    }

    public final void updateStreamRateSummary() {

        String recommendedAmountText = "";
        // The recommendation line is appended only when a positive suggestion was loaded. For
        // example, a suggestion of 100 with a stored rate of 0 gives the global-settings text, a
        // newline, then the recommendation text.
        if (mRecommendedSatsPerMin > 0) {
            recommendedAmountText = "\n" + String.format(
                    getString(R.string.podcaster_recommends_sats_per_min), mRecommendedSatsPerMin);
        }

        // The stored per-podcast rate chooses between the global-settings text and the
        // sats-per-minute text, and the recommendation goes after either one.
        int satsPerMin = getQueueManager().getStreamRate(getPodcastId());
        if (satsPerMin <= 0) {
            mStreamRatePreference.setSummary(getString(R.string.use_global_settings) +
                    recommendedAmountText);
        } else {
            mStreamRatePreference.setSummary(String.format(getString(R.string.sats_per_minute),
                    satsPerMin) + recommendedAmountText);
        }
    }

    public final void setupBoostAmountPreference() {
        final String key = getString(R.string.pref_v4v_podcast_default_boost_amount_key);
        mBoostAmountPreference = (EditTextPreference) findPreference(key);

        // Only allow numeric input
        mBoostAmountPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        mBoostAmountPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // -1 marks unparseable input so that it fails the range check below.
                int value = -1;

                try {
                    String text = (String) newValue;
                    value = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                    // value stays -1 and is rejected by the range check below
                }

                // 0 is allowed; any other value must lie from 5 to 1000000. For example, -1, 4 and
                // 1000001 are rejected, while 0, 5 and 1000000 are stored.
                if (value != 0 && (value < MIN_SATS_PER_SECOND || value > MAX_SATS_PER_SECOND)) {
                    showToastResource(R.string.invalid_value, Toast.LENGTH_SHORT);
                    return false;
                } else {
                    getQueueManager().setBoostAmount(getPodcastId(), value);
                    updateBoostSummary();
                    return true;
                }

            }
        });
        // Pre-fills the editor and summary from the stored amount, which may be 0.
        int boostAmount = getQueueManager().getBoostAmount(getPodcastId());
        mBoostAmountPreference.setText(String.valueOf(boostAmount));
        updateBoostSummary();
    }

    public final void setupStreamRatePreference() {
        final String key = getString(R.string.pref_v4v_podcast_default_stream_rate_key);
        mStreamRatePreference = (EditTextPreference) findPreference(key);

        // Only allow numeric input
        mStreamRatePreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
            @Override
            public void onBindEditText(@NonNull EditText editText) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        mStreamRatePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Uses the same -1 sentinel as the boost editor. Accepted rates run from 1 to 1000
                // with no 0 option; for example, 0 and 1001 show the invalid-value toast.
                int value = -1;

                try {
                    String text = (String) newValue;
                    value = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                    // value stays -1 and is rejected by the range check below
                }

                //TODO: move the valid range to resources?
                if (value < 1 || value > 1000) {
                    showToastResource(R.string.invalid_value, Toast.LENGTH_SHORT);
                    return false;
                } else {
                    // The rate is stored first, then the summary is rebuilt from storage.
                    getQueueManager().setStreamRate(getPodcastId(), value);
                    updateStreamRateSummary();

                    ValueStreamer vs = ValueStreamer.getInstance(requireContext());
                    // A running stream receives the new rate at once, but only when this podcast
                    // is active and ValueStreamer reports that it is streaming.
                    if (isPodcastActive() && vs.isStreaming()) {
                        vs.setStreamRate(value);
                    }
                    return true;
                }
            }
        });
        // Pre-fills the editor with the stored rate and builds the summary, including any
        // recommendation already loaded.
        int streamRate = getQueueManager().getStreamRate(getPodcastId());
        mStreamRatePreference.setText(String.valueOf(streamRate));
        updateStreamRateSummary();
    }
}
