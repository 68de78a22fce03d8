/*
 * Saves a bitmap to a given Uri on behalf of a fragment-backed view, showing progress during the
 * save. The view is looked up on each call, the save is skipped when it is gone, and the view is
 * finished whether the save succeeds or fails.
 */
package unnamed;

import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.util.BitmapUtils;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public class BitmapSavePresenter extends BasePresenter implements BitmapSaver {
    public BitmapSavePresenter(BitmapSaveView view) {
        super(view);
    }

    @Override
    public void saveBitmap(Bitmap bitmap, Uri bitmapUri) {
        // Without a view reference there is nothing to report progress or completion to, so
        // nothing is saved.
        if(view == null) {
            return;
        }
        final BitmapSaveView bitmapSaveView = (BitmapSaveView) view.get();
        // If any of these checks fails, the method returns before showProgress, so the view never
        // enters a progress state it would not leave.
        if(bitmapSaveView == null || bitmapSaveView.getViewContext() == null || ((Fragment)bitmapSaveView.getViewContext()).getContext() == null || bitmap == null){
            return;
        }
        bitmapSaveView.showProgress();
        BitmapUtils.saveBitmap(bitmap, bitmapUri, ((Fragment)bitmapSaveView.getViewContext()).getContext(), new BitmapUtils.OnSaveBitmapCallback() {
            @Override
            public void onSuccess(Uri bitmapUri) {
                // The saved Uri passed to the callback is not used; success only closes the view.
                bitmapSaveView.finish();
            }

            @Override
            public void onError(Throwable error) {
                // Failure also closes the view, so the user is not left on a progress screen; the
                // error is only logged.
                bitmapSaveView.finish();
                BelmetorSDKLogger.e("BELMETOR-BR", "Error occurred while saving bitmap", error);
            }
        });
    }
}
