/*
 * Base fragment for SDK screens: onCreate reads the theme from settings, then onCreateView
 * inflates the subclass layout, lets the subclass bind its views and runs the title and
 * accessibility hooks, which are empty unless overridden.
 */
package ai.belmetor.library.core.ui;

import ai.belmetor.library.model.BelmetorTheme;
import ai.belmetor.library.settings.SettingsManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class InstabugBaseFragment extends Fragment implements BaseContract.View {
    public BaseContract.Presenter presenter;
    public View rootView;
    public BelmetorTheme theme;

    public abstract int getLayout();

    public abstract void initViews(View rootView, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = SettingsManager.getInstance().getIBGTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(getLayout(), container, false);
        // Runs before applyTitle and updateAccessibility, so those hooks can use the views bound
        // here.
        initViews(rootView, savedInstanceState);
        applyTitle();
        updateAccessibility();
        return rootView;
    }

    public void applyTitle() {
    }

    public void updateAccessibility() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // Null before onCreateView or when no view has the id; a wrong target type fails at the
        // caller's assignment.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    public String getLocalizedString(int resId, Object... formatArgs) {
        // Empty string while the fragment is detached.
        return getContext() == null ? "" : getContext().getString(resId, formatArgs);
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public Object getViewContext() {
        return this;
    }
}
