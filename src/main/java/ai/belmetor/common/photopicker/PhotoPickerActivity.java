package ai.belmetor.common.photopicker;

import ai.belmetor.library._InstabugActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import unnamed.MediaRequestBuilder;
import unnamed.PickMediaContract;
import unnamed.WindowSetup;
import kotlin.jvm.internal.Intrinsics;

/**
 * Picks one item and finishes, either with success and its URI or as cancelled when no picker
 * could be opened.
 */
public final class PhotoPickerActivity extends ComponentActivity implements _InstabugActivity {

    public ActivityResultLauncher pickMediaLauncher;
    public ActivityResultLauncher legacyPickMediaLauncher;
    public ActivityResultLauncher fallbackPickMediaLauncher;

    /**
     * Registers the launcher for the system photo picker.
     *
     * @return The registered launcher.
     */
    public final ActivityResultLauncher createPickMediaLauncher() {
        return registerForActivityResult(new PickMediaContract(), new ActivityResultCallback() {
            public final void onActivityResult(Object result) {
                handleUri((Uri) result);
            }

            private final void handleUri(Uri uri) {
                PhotoPickerActivity.deliverPickedUri(PhotoPickerActivity.this, uri);
            }
        });
    }

    /**
     * Registers the launcher for the content chooser, used as the last fallback.
     *
     * @return The registered launcher.
     */
    public final ActivityResultLauncher createOpenDocumentLauncher() {
        return registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback() {
            public final void onActivityResult(Object result) {
                handleUri((Uri) result);
            }

            private final void handleUri(Uri uri) {
                PhotoPickerActivity.deliverPickedUri(PhotoPickerActivity.this, uri);
            }
        });
    }

    /**
     * Registers the launcher for the legacy pick intent.
     *
     * @return The registered launcher.
     */
    public final ActivityResultLauncher createLegacyPickLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
            public final void onActivityResult(Object result) {
                handleResult((ActivityResult) result);
            }

            private final void handleResult(ActivityResult result) {
                PhotoPickerActivity.onPickResult(PhotoPickerActivity.this, result);
            }
        });
    }

    public static final void deliverPickedUri(PhotoPickerActivity activity, Uri uri) {
        activity.returnUri(uri);
    }

    public static final void onPickResult(PhotoPickerActivity activity, ActivityResult activityResult) {
        // Any code other than RESULT_OK, including a user cancel, finishes as cancelled.
        if (activityResult.getResultCode() == RESULT_OK) {
            Intent data = activityResult.getData();
            // A success without data still finishes as success, with a null URI.
            activity.returnUri(data != null ? data.getData() : null);
        } else {
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        }
    }

    /**
     * Launches the system photo picker.
     */
    private void launchPickMedia() {
        // Any exception here, including one from an unset launcher, drops to the next tier instead
        // of escaping onCreate.
        try {
            ActivityResultLauncher launcher = pickMediaLauncher;
            if (launcher == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pickMedia");
                launcher = null;
            }

            launcher.launch(MediaRequestBuilder.build(PickMediaContract.ImageOnly.INSTANCE));
        } catch (Exception e) {
            // Falls back to the legacy pick intent.
            launchLegacyPicker();
        }
    }

    /**
     * Launches a pick intent for images and videos.
     */
    private void launchLegacyPicker() {
        try {
            // Only this tier also accepts videos. The wildcard type lets the MIME types extra
            // narrow the choice, and only one item can be selected.
            Intent intent = new Intent("android.intent.action.PICK")
                    .setType("*/*")
                    .putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/*", "video/*"})
                    .putExtra("android.intent.extra.ALLOW_MULTIPLE", false);

            ActivityResultLauncher launcher = legacyPickMediaLauncher;
            if (launcher == null) {
                Intrinsics.throwUninitializedPropertyAccessException("legacyPickMedia");
                launcher = null;
            }

            launcher.launch(intent);
        } catch (Exception e) {
            // Falls back to the content chooser.
            launchFallbackPicker();
        }
    }

    /**
     * Launches the content chooser for images.
     */
    private void launchFallbackPicker() {
        try {
            ActivityResultLauncher launcher = fallbackPickMediaLauncher;
            if (launcher == null) {
                Intrinsics.throwUninitializedPropertyAccessException("fallbackPickMedia");
                launcher = null;
            }

            // This is the last tier, so a failure here ends the activity as cancelled.
            launcher.launch("image/*");
        } catch (Exception e) {
            // No picker could be launched; finish as cancelled.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Returns the picked media URI to the caller with a success result.
     *
     * @param uri The picked content URI, or null if nothing was picked.
     */
    public final void returnUri(Uri uri) {
        // This is always a success result, even for a null URI, so callers must check the data
        // themselves.
        setResult(RESULT_OK, new Intent().setData(uri));
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        WindowSetup.apply(this);

        // All three launchers are registered in onCreate, before the activity starts, as
        // registerForActivityResult requires, and before any launch is tried.
        pickMediaLauncher = createPickMediaLauncher();
        legacyPickMediaLauncher = createLegacyPickLauncher();
        fallbackPickMediaLauncher = createOpenDocumentLauncher();

        // Tiers run in this order: system photo picker, legacy pick intent, content chooser, then
        // cancel.
        if (bundle == null) {
            launchPickMedia();
        }
    }
}
