/*
 * Fragment that shows the details text of one Disclaimer passed in through its arguments Bundle.
 * newInstance stores the disclaimer as a Serializable under the key "disclaimer", and initViews
 * reads it back under the same key, so the two keys must match.
 */
package ai.belmetor.bug.view.disclaimer;

import ai.belmetor.library.core.ui.InstabugBaseFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import unnamed.Disclaimer;
import unnamed.LayoutRes;
import unnamed.ViewIds;

public class DisclaimerDetailFragment extends InstabugBaseFragment {
    public TextView disclaimerText;
    public Disclaimer disclaimer;

    public static DisclaimerDetailFragment newInstance(Disclaimer disclaimer) {
        Bundle args = new Bundle();
        args.putSerializable("disclaimer", disclaimer);

        DisclaimerDetailFragment fragment = new DisclaimerDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayout() {
        return LayoutRes.disclaimerDetails;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        disclaimerText = (TextView) findViewById(ViewIds.disclaimerDetailsText);
        // Without arguments, for example when the fragment is created without newInstance, the
        // text view keeps its layout content.
        if (getArguments() == null) {
            return;
        }

        disclaimer = (Disclaimer) getArguments().getSerializable("disclaimer");
        if (disclaimer == null || disclaimerText == null) {
            return;
        }
        // String.valueOf turns null details into the text "null" instead of throwing.
        disclaimerText.setText(String.valueOf(disclaimer.getDetails()));
    }
}
