/*
 * Registers PodcastRecentSuggestionsProvider under Robolectric with a plain Application. It
 * inserts one saved query through the provider's suggestions path, reads it back through the
 * search-suggest query path, and checks the suggested text and that the icon column points at the
 * app's ic_search_history drawable.
 */
package com.dranerex.podcastguru.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dranerex.podcastguru.provider.PodcastRecentSuggestionsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Search (job A2): a saved search comes back as a suggestion with the app's history icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchSuggestionsTest {
    @Test
    public void savedQueryIsSuggestedWithHistoryIcon() {
        Robolectric.setupContentProvider(PodcastRecentSuggestionsProvider.class, PodcastRecentSuggestionsProvider.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        String base = "content://" + PodcastRecentSuggestionsProvider.AUTHORITY + "/";
        ContentValues values = new ContentValues();
        values.put("display1", "history of rome");
        values.put("query", "history of rome");
        values.put("date", System.currentTimeMillis());
        // One saved search, with display1 and query set to the same text and the current time as
        // date.
        app.getContentResolver().insert(Uri.parse(base + "suggestions"), values);

        // The selection " ?" with the argument "rome" asks for suggestions matching a word from
        // the middle of the saved text; exactly one row is expected.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(base + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, " ?", new String[]{"rome"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("history of rome", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
            String icon = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1));
            // The icon string is passed as the message, so a failure shows the actual URI.
            assertTrue(icon, icon.startsWith("android.resource://com.dranerex.podcastguru/drawable/ic_search_history"));
        }
    }
}
