package ai.belmetor.coreui.base;

import ai.belmetor.library._InstabugActivity;
import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.library.core.ui.BasePresenter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK screens that a presenter drives: sets the screen's layout, then binds its views
 * and its close button.
 */
public abstract class BaseFragmentActivity<P extends BasePresenter> extends AppCompatActivity implements BaseContract.View, _InstabugActivity {
    public P presenter;

    public abstract int getLayoutId();

    public abstract void bindViews();

    public void bindCloseButton() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        bindViews();
        bindCloseButton();
    }

    @Override
    public Object getViewContext() {
        return this;
    }
}
