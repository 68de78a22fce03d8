/*
 * Adapts a media-type request to an activity-result contract. createIntent builds a picker intent
 * filtered by the type's MIME string, and parseResult turns the returned intent into the chosen
 * Uri.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Picks one item of the requested media type: the system photo picker from API 33, the document
 * picker before it.
 */
public class PickMediaContract extends ActivityResultContract<PickMediaContract.MediaType, Uri> {
    public interface MediaType {
        String getMimeType();
    }

    public static final class ImageOnly implements MediaType {
        /**
         * One shared instance. The private constructor keeps others from being created.
         */
        public static final ImageOnly INSTANCE = new ImageOnly();

        private ImageOnly() {
        }

        @Override
        public String getMimeType() {
            return "image/*";
        }
    }

    @Override
    public Intent createIntent(Context context, MediaType input) {
        // TIRAMISU is API 33. Older devices get the openable-document picker with the same MIME
        // filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new Intent(MediaStore.ACTION_PICK_IMAGES).setType(input.getMimeType());
        }
        return new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(input.getMimeType());
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        // Null when the result code is anything other than RESULT_OK, as on cancel, or when no
        // intent came back.
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
    }
}
