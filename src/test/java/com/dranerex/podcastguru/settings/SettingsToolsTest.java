/*
 * Exercises the settings screens, per-podcast settings, the Tools and About tabs, and several
 * entry points reached by intents, under Robolectric against the test server. Static helpers do
 * the shared work: shownTab selects a navigation item and polls for a resumed fragment with a
 * given tag; clickToolRow lays out the Tools list, clicks a row and returns the intent it started;
 * clickToolRowAndWait keeps polling when that intent comes later. In the same way, shows searches
 * a view tree for visible text, and dialogOf polls for a showing dialog of a given fragment type.
 * Tests that need a podcast add it to the server catalog and subscribe first. Intents recorded by
 * one activity are passed to launch to open the next screen.
 */
package com.dranerex.podcastguru.settings;

import static com.dranerex.podcastguru.AppTests.fragmentOf;
import static com.dranerex.podcastguru.AppTests.launch;
import static com.dranerex.podcastguru.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranerex.podcastguru.AppTestRunner;
import com.dranerex.podcastguru.AppTests;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.InboxActivity;
import com.dranerex.podcastguru.activity.MainActivity;
import com.dranerex.podcastguru.activity.PhotoViewActivity;
import com.dranerex.podcastguru.activity.settings.DataSettingsActivity;
import com.dranerex.podcastguru.activity.settings.PodcastSettingsActivity;
import com.dranerex.podcastguru.activity.tools.ConnectionTestActivity;
import com.dranerex.podcastguru.activity.tools.DownloadedEpisodesReportActivity;
import com.dranerex.podcastguru.activity.tools.PurgeCacheActivity;
import com.dranerex.podcastguru.dialog.LikeAppDialogFragment;
import com.dranerex.podcastguru.dialog.RateAppDialogFragment;
import com.dranerex.podcastguru.fragment.tools.OpmlFragment;
import com.dranerex.podcastguru.model.Episode;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.opml.OpmlActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Catalog;
import unnamed.AppComponents;
import unnamed.AppConfig;
import unnamed.AppSettings;
import unnamed.PodcastData;
import unnamed.PodcastHelper;
import unnamed.PrefsSettingsStore;

/** Settings, per-podcast settings, Tools rows, About, artwork viewer, shortcuts, rating prompt, news inbox. */
@RunWith(AppTestRunner.class)
public class SettingsToolsTest extends AppTests.WithServer {
    /**
     * Selects the navigation item at this index, then polls until the fragment with the given tag
     * is resumed. waitFor returns that fragment once the poll yields a non-null value.
     */
    static <F extends Fragment> F shownTab(MainActivity main, int index, String tag) throws Exception {
        main.onNavItemSelected(index);
        return waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            // A fragment that exists but is not yet resumed counts as null, so polling goes on.
            // The cast is unchecked: the caller's tag alone decides the type.
            @SuppressWarnings("unchecked") F shown = f != null && f.isResumed() ? (F) f : null;
            return shown;
        });
    }

    /**
     * Walks the tree depth first. A TextView whose text matches exactly returns isShown, which
     * also needs every ancestor to be visible. A hidden match gives false only for that branch,
     * and the search carries on through the remaining siblings.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Intent clickToolRow(MainActivity main, RecyclerView tools, int row) {
        // Laying out at 1080 by 2400 creates the view holders. Without a layout pass,
        // findViewHolderForAdapterPosition would find no holder for the row.
        AppTests.layOut(tools, 1080, 2400);
        tools.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // Returns null when the click started no activity, as with the connection test row when
        // there is no history.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Clicks a row that starts its screen after an asynchronous load, which may finish while clickToolRow idles, and returns that screen's intent. */
    static Intent clickToolRowAndWait(MainActivity main, RecyclerView tools, int row) throws InterruptedException {
        Intent started = clickToolRow(main, tools, row);
        // If the screen was not started while clickToolRow idled, polling continues until it is.
        return started != null ? started : waitFor(() -> shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsTabChecksSkipStepsAndNetworkUsageEntryShowsOnlyDataSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Navigation index 2 is expected to show the fragment tagged SettingsFragment.
        PreferenceFragmentCompat settings = shownTab(main, 2, "SettingsFragment");
        EditTextPreference skipBack = settings.findPreference(app.getString(R.string.pref_skip_back_step_key));

        // callChangeListener only runs the preference's check and stores nothing. The skip-back
        // check refuses 61 with an "invalid value" toast and accepts 15.
        assertFalse(skipBack.callChangeListener("61"));
        assertEquals(app.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        assertTrue(skipBack.callChangeListener("15"));
        // Because the listener call stored nothing, setText is what saves the value. A fresh
        // AppSettings then reads it back as 15.
        skipBack.setText("15");
        assertEquals(15, new AppSettings(app).getSkipBackStep());
        assertTrue(String.valueOf(skipBack.getSummary()).contains("15"));

        // list settings show the chosen option's label, not its stored value
        ListPreference darkMode = settings.findPreference(app.getString(R.string.pref_dark_mode_key));
        // Expects the dark mode list to hold the value "1" here. Its summary must be that entry's
        // label.
        assertEquals(String.valueOf(darkMode.getEntries()[darkMode.findIndexOfValue("1")]), String.valueOf(darkMode.getSummary()));
        ListPreference autoDownload = settings.findPreference(app.getString(R.string.pref_auto_download_key));
        // Accepting "always" updates the summary to the matching label, not to the raw value.
        assertTrue(autoDownload.callChangeListener("always"));
        assertEquals(String.valueOf(autoDownload.getEntries()[autoDownload.findIndexOfValue("always")]), String.valueOf(autoDownload.getSummary()));
        // the default speed's dialog offers no saving as a default, which only the player's speed dialog does
        settings.findPreference(app.getString(R.string.pref_global_playback_speed_key)).performClick();
        // Clicking the default speed preference adds a dialog fragment tagged dialog_speed to the
        // settings fragment's child manager. The poll waits for it.
        DialogFragment speed = waitFor(() -> (DialogFragment) settings.getChildFragmentManager().findFragmentByTag("dialog_speed"));
        // The looper is drained once more before checking the dialog's views.
        ShadowLooper.idleMainLooper();
        assertTrue(speed.requireView().findViewById(R.id.speed_txt).isShown());
        assertFalse(speed.requireView().findViewById(R.id.save_default_button).isShown());

        // Opening data settings through the MANAGE_NETWORK_USAGE action shows the data
        // preferences, such as auto download, without the visual settings category.
        DataSettingsActivity data = Robolectric.buildActivity(DataSettingsActivity.class,
                new Intent("android.intent.action.MANAGE_NETWORK_USAGE")).setup().get();
        PreferenceFragmentCompat dataSettings = fragmentOf(data, PreferenceFragmentCompat.class);
        assertNull(dataSettings.findPreference(app.getString(R.string.pref_category_visual_settings)));
        assertNotNull(dataSettings.findPreference(app.getString(R.string.pref_auto_download_key)));
    }

    @Test
    public void podcastSettingsStoreIntroSkipForThatPodcastOnly() throws Exception {
        Catalog.Podcast stand = server.catalog.addPodcast("Settings Cast", "Host");
        stand.addEpisode("One", 60);
        Podcast podcast = AppTests.subscribe(app, stand).podcast;
        PodcastSettingsActivity screen = launch(PodcastSettingsActivity.class, PodcastSettingsActivity.createIntent(app, podcast));
        PreferenceFragmentCompat fragment = fragmentOf(screen, PreferenceFragmentCompat.class);
        EditTextPreference introSkip = fragment.findPreference(app.getString(R.string.pref_intro_skip_time_key));

        // A value that is not a number is refused with the same "invalid value" toast. Accepting
        // "20" stores it at once, unlike the skip-back step above.
        assertFalse(introSkip.callChangeListener("abc"));
        assertEquals(app.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        assertTrue(introSkip.callChangeListener("20"));

        assertEquals(20, AppComponents.getInstance().getSettingsStore(app).getIntroSkipTime(podcast.getKey()));
        // The value is stored under this podcast's key only. A key with nothing stored reads as 0.
        assertEquals(0, AppComponents.getInstance().getSettingsStore(app).getIntroSkipTime("another"));
    }

    // A podcast's notifications with the global switch off ask first; "all podcasts" turns the global switch on
    @Test
    public void podcastNotificationsWithTheGlobalSwitchOffAskAndAllPodcastsTurnsItOn() throws Exception {
        Catalog.Podcast stand = server.catalog.addPodcast("Notified Cast", "Host");
        stand.addEpisode("One", 60);
        Podcast podcast = AppTests.subscribe(app, stand).podcast;
        // The notification permission is granted beforehand, so only the app's own settings decide
        // what the switch does.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        new AppSettings(app).setNotificationsEnabled(false);
        // Both the global switch and this podcast's switch start off.
        AppComponents.getInstance().getFeedCacheStore(app).setPodcastNotificationsEnabled(podcast.getKey(), false);
        PodcastSettingsActivity screen = launch(PodcastSettingsActivity.class, PodcastSettingsActivity.createIntent(app, podcast));
        SwitchPreferenceCompat notifications = fragmentOf(screen, PreferenceFragmentCompat.class)
                .findPreference(app.getString(R.string.pref_podcast_notifications_enabled_key));
        assertFalse(notifications.isChecked());

        // The listener returns true even though a dialog opens first, asking which podcasts to
        // turn on.
        assertTrue(notifications.callChangeListener(true));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no notifications dialog", dialog);
        dialog.findViewById(R.id.rb_all_podcasts).performClick();
        // Picking "all podcasts" and confirming turns on the global switch and also leaves this
        // podcast's notifications enabled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(new AppSettings(app).isNotificationsEnabled());
        assertTrue(AppComponents.getInstance().getFeedCacheStore(app).isPodcastNotificationsEnabled(podcast.getKey()));
    }

    // OPML import through MainActivity's VIEW intent, then export through the OPML screen
    @Test
    public void opmlImportFromViewIntentAndExportWritesTheSubscription() throws Exception {
        Catalog.Podcast stand = server.catalog.addPodcast("Opml Cast", "Host");
        stand.addEpisode("One", 60);
        File opml = new File(app.getFilesDir(), "in.opml");
        // Writes a minimal OPML file with one rss outline whose xmlUrl is the catalog feed's URL.
        Files.write(opml.toPath(), ("<?xml version=\"1.0\"?><opml version=\"1.0\"><head><title>t</title></head><body>"
                + "<outline type=\"rss\" text=\"Opml Cast\" xmlUrl=\"" + stand.feedUrl() + "\"/></body></opml>")
                .getBytes(StandardCharsets.UTF_8));
        // A VIEW intent carrying the file's URI makes MainActivity start the OPML screen, whose
        // intent is read next.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(opml))).setup().get();

        OpmlActivity importing = launch(OpmlActivity.class, shadowOf(main).getNextStartedActivity());
        OpmlFragment fragment = fragmentOf(importing, OpmlFragment.class);
        // The import is done once the view model stops importing and the progress layout is
        // hidden. Exporting earlier would be checked against an incomplete subscription list.
        waitFor(() -> !fragment.mViewModel.isImporting() && fragment.mProgressLayout.getVisibility() != View.VISIBLE);
        fragment.mExportButton.performClick();
        // Export asks for a destination with startActivityForResult. The test answers with
        // RESULT_OK and a file URI in the app's files directory.
        Intent pick = shadowOf(importing).getNextStartedActivityForResult().intent;
        File out = new File(app.getFilesDir(), "out.opml");
        shadowOf(importing).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));

        // Polls until the exported file exists and contains the imported feed's URL.
        waitFor(() -> out.exists() && readQuietly(out).contains(stand.feedUrl()));
    }

    /**
     * Returns an empty string on any read failure, so a file that is missing or not yet written
     * just fails the current poll.
     */
    static String readQuietly(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // The other Tools rows
    @Test
    public void toolsRowsOpenTheirScreensAndConnectionTestNeedsHistory() throws Exception {
        Catalog.Podcast stand = server.catalog.addPodcast("Tools Cast", "Host");
        stand.addEpisode("Tested", 60);
        PodcastData data = AppTests.subscribe(app, stand);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Navigation index 3 is expected to show the fragment tagged ToolsFragment.
        Fragment tools = shownTab(main, 3, "ToolsFragment");
        RecyclerView list = tools.requireView().findViewById(R.id.tool_list);

        // Row 3, the connection test, starts nothing while the history playlist is empty. It shows
        // a "no history" toast instead.
        assertNull(clickToolRow(main, list, 3));
        waitFor(() -> app.getString(R.string.error_conntest_no_history).equals(ShadowToast.getTextOfLatestToast()));

        // Starting playback of the subscribed episode is expected to add it to the history
        // playlist. The poll waits until that list is not empty.
        PodcastHelper.startAudioPlayback(app, (Episode) data.episodes.get(0), true, false, true);
        waitFor(() -> !AppComponents.getInstance().getPlaylistRepository(app).loadPlaylistContents("history").getEpisodeIds().isEmpty());
        // With history present, row 3 opens the connection test after an asynchronous load. Its
        // intent carries the played episode under the extra "episode".
        ConnectionTestActivity test = launch(ConnectionTestActivity.class, clickToolRowAndWait(main, list, 3));
        assertEquals("Tested", ((Episode) test.getIntent().getParcelableExtra("episode")).getTitle());

        // Rows 0, 4 and 5 start the OPML, downloaded-episodes report and purge-cache screens.
        assertEquals(OpmlActivity.class.getName(), clickToolRow(main, list, 0).getComponent().getClassName());
        assertEquals(DownloadedEpisodesReportActivity.class.getName(), clickToolRow(main, list, 4).getComponent().getClassName());
        assertEquals(PurgeCacheActivity.class.getName(), clickToolRow(main, list, 5).getComponent().getClassName());
        // Row 2 starts no activity. It adds a fragment tagged debug_fragment to MainActivity.
        clickToolRow(main, list, 2);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("debug_fragment"));

        AppTests.forgetFileProviderPaths();
        // Row 6 starts a chooser. The wrapped intent's stream URI points at logs_export/log.txt
        // under the logExport provider authority, and the written file contains "User settings".
        Intent chooser = clickToolRowAndWait(main, list, 6);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dranerex.podcastguru.provider.logExport", log.getAuthority());
        assertEquals("/logs_export/log.txt", log.getPath());
        assertTrue(readQuietly(new File(main.getFilesDir(), "logs_export/log.txt")).contains("User settings"));
    }

    @Test
    public void aboutShowsVersionAndCopiesTheDeviceId() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Navigation index 5 is expected to show the fragment tagged AboutFragment.
        Fragment about = shownTab(main, 5, "AboutFragment");
        TextView version = about.requireView().findViewById(R.id.version_string);
        assertFalse(String.valueOf(version.getText()).isEmpty());

        // Clicking the user id puts PodcastHelper.getDeviceId's value on the clipboard as the
        // first item of the primary clip.
        about.requireView().findViewById(R.id.user_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PodcastHelper.getDeviceId(app), String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void artworkViewerShowsTheImageUnderItsTitle() throws Exception {
        Catalog.Podcast stand = server.catalog.addPodcast("Art Cast", "Host");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the viewer on the catalog podcast's image URL, with "Art Cast" as its title.
        PodcastHelper.openPhotoView(main, stand.imageUrl(), "Art Cast", null);

        PhotoViewActivity viewer = launch(PhotoViewActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Art Cast", String.valueOf(viewer.getSupportActionBar().getTitle()));
        // Polls first for the photo view, then separately for its drawable, which is set after the
        // image is loaded.
        ImageView photo = waitFor(() -> (ImageView) viewer.findViewById(R.id.photo_view));
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void pinningAPodcastShortcutReachesTheLauncher() throws Exception {
        Catalog.Podcast stand = server.catalog.addPodcast("Shortcut Cast", "Host");
        stand.addEpisode("One", 60);
        Podcast podcast = AppTests.subscribe(app, stand).podcast;

        PodcastHelper.pinPodcastShortcut(Robolectric.buildActivity(MainActivity.class).setup().get(), podcast, null, false);
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // The first pinned shortcut is expected to use the podcast's key as its id.
        assertEquals(podcast.getKey(), shortcuts.getPinnedShortcuts().get(0).getId());
    }

    /**
     * Polls the activity's fragments for one of the given type whose dialog is showing, and
     * returns the first match in fragment order. A dialog that exists but is not yet showing keeps
     * the poll going.
     */
    static Dialog dialogOf(FragmentActivity activity, Class<? extends DialogFragment> type) throws Exception {
        return waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    return ((DialogFragment) f).getDialog();
                }
            }
            return null;
        });
    }

    @Test
    public void ratingPromptAfterEnoughSessionsLeadsToInAppReviewOrSuggestion() throws Exception {
        PrefsSettingsStore store = PrefsSettingsStore.getInstance(app);
        store.setUserProvidedRating(false);
        // Adding exactly AppConfig.getMinSessionsForRating() sessions, with no rating recorded
        // yet, is expected to make MainActivity show the rating prompt.
        for (int i = 0; i < AppConfig.getMinSessionsForRating(); i++) {
            store.incrementSessionCounter();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper by ten seconds, so prompts posted with a delay within that time
        // run.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // android.R.id.button1 is the positive button. Liking the app leads on to the rate dialog,
        // whose positive button is pressed next.
        dialogOf(main, LikeAppDialogFragment.class).findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        dialogOf(main, RateAppDialogFragment.class).findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(store.hasUserProvidedRating());
        // Once a rating is recorded, maybePromptForRating returns false.
        assertFalse(main.maybePromptForRating());
    }

    @Test
    public void dislikingTheAppAsksForASuggestionInstead() throws Exception {
        PrefsSettingsStore store = PrefsSettingsStore.getInstance(app);
        store.setUserProvidedRating(false);
        for (int i = 0; i < AppConfig.getMinSessionsForRating(); i++) {
            store.incrementSessionCounter();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // android.R.id.button2 is the negative button. Disliking still records that the user
        // answered, and it opens a dialog asking for a suggestion.
        dialogOf(main, LikeAppDialogFragment.class).findViewById(android.R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(store.hasUserProvidedRating());
        Dialog suggestion = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The newest dialog must show the "could you suggest an improvement" text in a visible
        // view.
        assertTrue(shows(suggestion.getWindow().getDecorView(), app.getString(R.string.could_you_suggest_improvement)));
    }

    @Test
    public void openNewsIntentOnMainActivityShowsTheInbox() throws Exception {
        // The server serves news only for this API key. The same key is stored in the app's
        // preferences, and the news is added in the device's language.
        server.backend.apiKey("news-key");
        server.backend.addNews("Welcome", "The inbox works", Locale.getDefault().getLanguage());
        app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("pg_gcf_api_key", "news-key").commit();
        // The intent_open_news extra makes MainActivity start the inbox. The test then waits for
        // the "Welcome" item to be visible there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("intent_open_news", true)).setup().get();

        InboxActivity inbox = launch(InboxActivity.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> shows(inbox.getWindow().getDecorView(), "Welcome"));
    }
}
