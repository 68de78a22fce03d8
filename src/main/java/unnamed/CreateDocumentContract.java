/*
 * Launches the system create-document screen with a MIME type and a suggested title, and returns
 * the chosen document's Uri or null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CreateDocumentContract extends ActivityResultContract {
    public final String mimeType;

    public CreateDocumentContract() {
        // With no argument, the picker accepts any MIME type.
        this("*/*");
    }

    public CreateDocumentContract(String mimeType) {
        this.mimeType = mimeType;
    }

    public Intent buildIntent(Context context, String input) {
        // The input string is sent as the intent's title extra, which the picker uses as the
        // suggested file name.
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT").setType(this.mimeType).putExtra("android.intent.extra.TITLE", input);
        return intent;
    }

    public final SynchronousResult getSynchronousResult(Context context, String input) {
        // A null synchronous result makes the launcher always start the activity.
        return null;
    }

    @Override
    public Intent createIntent(Context context, Object o) {
        // Input must be a String; any other type throws ClassCastException here.
        return buildIntent(context, (String) o);
    }

    @Override
    public final Uri parseResult(int resultCode, Intent intent) {
        // Any result code but Activity.RESULT_OK yields null, as does a missing intent.
        if (resultCode != Activity.RESULT_OK) {
            intent = null;
        }

        if (intent != null) {
            return intent.getData();
        }
        return null;
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object o) {
        // Delegates to the final overload, so the result is always null.
        return getSynchronousResult(context, (String) o);
    }
}
