package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// Contract that opens a document picker via the ACTION_OPEN_DOCUMENT intent, filtered by the given MIME types.
public class OpenDocumentContract extends ActivityResultContract
{
    @Override
    public Intent createIntent(Context context, Object o)
    {
        return buildIntent(context, (String[]) o);
    }

    @Override
    public ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object o) {
        return getSynchronousResultFor(context, (String[]) o);
    }

    public Intent buildIntent(Context context, String[] strArr) {
        context.getClass();

        strArr.getClass();

        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT").putExtra("android.intent.extra.MIME_TYPES", strArr).setType("*/*");

        intent.getClass();

        return intent;
    }

    public final ActivityResultContract.SynchronousResult getSynchronousResultFor(Context context, String[] strArr)
    {
        context.getClass();

        strArr.getClass();

        // Returns null every time, so there is never an immediate result and the picker always
        // opens.
        return null;
    }

    @Override
    public final Uri parseResult(int resultCode, Intent intent)
    {
        Uri uri = null;
        // Any code but Activity.RESULT_OK yields null, even when an intent came back.
        if(resultCode != Activity.RESULT_OK)
            intent = null;

        if(intent != null)
        {
            uri = intent.getData();
        }

        return uri;
    }
}
