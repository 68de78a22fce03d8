/*
 * Exposes View autofill and content-capture features through static helpers that check the SDK
 * level and delegate the actual View calls to nested per-level classes Api26, Api29 and Api30.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.contentcapture.ContentCaptureSession;

/**
 * Helper for accessing new features in {@link View}.
 */
public abstract class ViewCompatHelper {
  /**
   * There is no version check here, so this relies on the caller running on API 26 or later, where
   * View.getAutofillId exists.
   */
  public static AutofillIdCompat getAutofillIdCompat(View view) {
    return AutofillIdCompat.wrap(Api26.getAutofillId(view));
  }

  /**
   * Returns null below API 29 or when the view has no session.
   */
  public static ContentCaptureHelper getContentCaptureHelper(View view) {
    if (Build.VERSION.SDK_INT >= 29) {
      final ContentCaptureSession contentCaptureSession = Api29.getContentCaptureSession(view);
      if (contentCaptureSession == null) {
        return null;
      }
      return ContentCaptureHelper.of(contentCaptureSession, view);
    }
    return null;
  }

  /**
   * Does nothing below API 30.
   */
  public static void setImportantForContentCapture(View view, int mode) {
    if (Build.VERSION.SDK_INT >= 30) {
      Api30.setImportantForContentCapture(view, mode);
    }
  }

  public abstract static class Api30 {
    public static void setImportantForContentCapture(View view, int mode) {
      view.setImportantForContentCapture(mode);
    }
  }

  public abstract static class Api29 {
    public static ContentCaptureSession getContentCaptureSession(View view) {
      return view.getContentCaptureSession();
    }
  }

  public abstract static class Api26 {
    public static AutofillId getAutofillId(View view) {
      return view.getAutofillId();
    }
  }
}
