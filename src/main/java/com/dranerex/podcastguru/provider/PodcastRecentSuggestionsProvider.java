/*
 * Supplies recent search queries as search suggestions, storing queries under its authority in
 * query mode. Each query result is wrapped so that reading the icon column yields a search-history
 * icon Uri matching the current light or dark mode instead of the stored value.
 */
package com.dranerex.podcastguru.provider;

import android.app.SearchManager;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.dranerex.podcastguru.R;

import unnamed.AndroidUtils;

public class PodcastRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public final static String AUTHORITY = "com.dranerex.podcastguru.provider.PodcastRecentSuggestionsProvider";

    public PodcastRecentSuggestionsProvider() {
        // DATABASE_MODE_QUERIES stores the query text only, without a second description line.
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }

    /**
     * Wraps the received cursor so that #getString() returns the search history icon Uri
     * when the requested column is suggest_icon_1.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        class IconCursorWrapper extends CursorWrapper {
            public IconCursorWrapper(@NonNull Cursor cursor) {
                super(cursor);
            }

            @Override
            public String getString(int columnIndex) {
                Context context = getContext();
                // getColumnIndex returns -1 when the icon column is absent, so the -1 check keeps
                // a request for index -1 from being answered with the icon.
                if (context != null &&
                            columnIndex != -1 &&
                            columnIndex == super.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1)) {
                    // The mode is checked on every read, so the icon follows the theme in effect
                    // at that moment.
                    int id = AndroidUtils.isDarkMode(context) ? R.drawable.ic_search_history_dark : R.drawable.ic_search_history;
                    Uri iconUri = AndroidUtils.getResourceUri(context, id);
                    return iconUri.toString();
                } else {
                    return super.getString(columnIndex);
                }
            }
        }
        return new IconCursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder));
    }
}
