/*
 * Drives a ReportView. Stored name and email are read on an IO thread and shown on the main
 * thread. On submit, the view's message and email are saved when user info storage is enabled, and
 * the request goes to CommentSender with this presenter as callback. Responses and errors are
 * posted to the main thread before they touch the view.
 */
package unnamed;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.util.threading.PoolProvider;

import androidx.fragment.app.Fragment;

import java.lang.ref.Reference;

import org.json.JSONObject;

public class FeedbackPresenter extends BasePresenter
  implements RequestCallback {

  /**
   * Volatile because fetchEnteredEmail writes it on an IO thread while getEmail may read it from
   * another thread.
   */
  public volatile String enteredEmail;
  public final ReportView view;
  public CommentSender settingsController;

  @Override
  public void onSucceeded(Object obj) {
    onResponse((JSONObject) obj);
  }

  public void loadUserInfo() {
    PoolProvider.postIOTask(() -> {
      loadUserInfoAsync();
    });
  }

  public FeedbackPresenter(ReportView reportView) {
    super(reportView);

    PoolProvider.postIOTask(() -> fetchEnteredEmail());

    Reference ref = super.view;
    // The view is read from the base class reference only once. If the reference is empty here,
    // view stays null and every view call below is skipped.
    view = (ReportView) (ref != null ? (ReportView) ref.get() : null);

    // No sender is set without a Fragment context, and onSubmit then sends nothing. A view context
    // that is not a Fragment makes the cast throw.
    if (reportView.getViewContext() != null && ((Fragment)reportView.getViewContext()).getContext() != null) {
      settingsController = CommentSender.getInstance();
    }

  }

  private void showUserInfo(String name, String email) {
    if (view != null) {
      if (name != null) {
        view.showError(name);
      }
      if (email != null) {
        view.showTitle(email);
      }
    }
  }

  private void fetchEnteredEmail() {
    enteredEmail = InstabugCore.getEnteredEmail();
  }

  private static boolean isFeatureEnabled() {
    return FeatureFlags.getInstance().isUserInfoStorageEnabled();
  }

  private void loadUserInfoAsync() {
    String name = getEnteredUsername();
    String email = getEmail();
    // Both values are read on the calling IO thread; only the view update is posted to the main
    // thread.
    PoolProvider.postMainThreadTask(() -> showUserInfo(name, email));
  }

  public void syncAttachmentState() {
    if (view != null) {
      view.setSendEnabled(FeatureFlags.getInstance().isEmailRequired());
    }
  }

  public void onViewCreated() {
    if (view != null) {
      view.dismiss();
    }
  }

  public void onSubmit(AddCommentRequest req) {
    if (view != null) {
      if (isFeatureEnabled()) {
        InstabugCore.setEnteredUsername(view.getMessage());
        InstabugCore.setEnteredEmail(view.getEmail());
      }
      view.clearInput();
    }
    if (settingsController != null) {
      settingsController.send(req, this);
    }
  }

  public void onResponse(JSONObject jsonObject) {
    PoolProvider.postMainThreadTask(
      new Runnable() {
        @Override
        public void run() {
          if (view != null) {
            view.showLoading();
            view.showEmptyState();
          }
        }
      }
    );
  }

  @Override
  public void onError(Throwable th) {
    PoolProvider.postMainThreadTask(
      new Runnable() {
        @Override
        public void run() {
          if (view != null) {
            view.showLoading();
            view.showSuccess();
          }
        }
      }
    );
  }

  public String getEmail() {
    // Until the background fetch has stored a non-null value, the email is read directly from the
    // core store.
    if (enteredEmail != null) {
      return enteredEmail;
    }
    return InstabugCore.getEnteredEmail();
  }

  public String getEnteredUsername() {
    return InstabugCore.getEnteredUsername();
  }

  public boolean isReady() {
    return FeatureFlags.getInstance().isEmailRequired() && isFeatureEnabled();
  }

  public void onFinish() {
    if (view != null) {
      view.hideLoading();
    }
  }
}
