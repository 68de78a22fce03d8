/*
 * Routes a broadcast intent to one of two abstract hooks according to its action. The browse
 * action yields a request id and a parent id, and the search action yields a query string.
 * Subclasses supply the handling, and any other or missing action is reported through
 * SoftAssertions.fail and dropped.
 */
package com.dranerex.kitchensink.audio.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.SoftAssertions;

public abstract class MediaSearchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_media_browse".equals(intent.getAction())) {
            // A missing extra comes back from getStringExtra as null and is passed to the hook
            // unchanged.
            String requestId = intent.getStringExtra("extra_media_browse_request_id");
            String parentId = intent.getStringExtra("extra_media_browse_id");
            onMediaBrowse(context, requestId, parentId);
            return;
        }

        if ("action_media_search".equals(intent.getAction())) {
            String searchQuery = intent.getStringExtra("extra_media_query");
            onMediaSearch(context, searchQuery);
            return;
        }
        SoftAssertions.fail("Invalid or no action requested");
    }

    public abstract void onMediaBrowse(Context context,
                                       String requestId, String parentId);

    public abstract void onMediaSearch(Context context, String searchQuery);

}
