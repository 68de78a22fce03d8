/*
 * Hosts the OPML screen as a single fragment, either plainly or with a file Uri to import passed
 * through the launching intent.
 */
package com.dranerex.podcastguru.opml;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.dranerex.podcastguru.activity.base.SingleFragmentBaseActivity;
import com.dranerex.podcastguru.fragment.tools.OpmlFragment;

public class OpmlActivity extends SingleFragmentBaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, OpmlActivity.class);
    }

    public static Intent createImportIntent(Context context, Uri importFile) {
        Intent import_intent = new Intent(context, OpmlActivity.class);
        import_intent.putExtra("file_uri_for_import", importFile);
        return import_intent;
    }

    @Override
    public Fragment createMainFragment() {
        // Reads the extra under the same key that createImportIntent writes; for an intent from
        // createIntent it is absent, and null is handed to the fragment.
        Uri fileForImport = getIntent().getParcelableExtra("file_uri_for_import");
        return OpmlFragment.newInstance(fileForImport);
    }
}
