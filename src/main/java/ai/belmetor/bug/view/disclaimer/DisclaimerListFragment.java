/*
 * Fragment that lists every disclaimer from DisclaimerHelper and passes a tap to the host only
 * when the tapped disclaimer has details. onAttach takes the host as both the selection Callbacks
 * and the TitleHost. initViews saves the host's current name and shows the list title in its
 * place, and onDestroy writes the saved name back. onAttach must therefore run before initViews
 * for the title swap to happen.
 */
package ai.belmetor.bug.view.disclaimer;

import ai.belmetor.library.core.ui.InstabugBaseFragment;
import ai.belmetor.library.util.SystemServiceUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.Disclaimer;
import unnamed.DisclaimerHelper;
import unnamed.DisclaimerListAdapter;
import unnamed.LayoutRes;
import unnamed.TitleHost;
import unnamed.StringConcat;
import unnamed.StringIds;
import unnamed.ViewIds;

public class DisclaimerListFragment extends InstabugBaseFragment {
    public Callbacks callbacks;

    public DisclaimerListAdapter adapter;
    public ListView listView;
    public TitleHost parentCallbacks;
    /**
     * Keeps its empty default unless initViews found a TitleHost, and only in that case does
     * onDestroy restore it.
     */
    public CharSequence title = "";

    public interface Callbacks {
        void onDisclaimerSelected(Disclaimer disclaimer);
    }

    public static DisclaimerListFragment newInstance() {
        return new DisclaimerListFragment();
    }

    @Override
    public int getLayout() {
        return LayoutRes.disclaimerList;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        if (getActivity() != null) {
            SystemServiceUtils.hideInputMethod(getActivity());
        }

        if (getContext() != null) {
            // Without a context no adapter is made, and the list below gets neither an adapter nor
            // a click listener.
            adapter = new DisclaimerListAdapter(getContext(), DisclaimerHelper.getDisclaimers());
        }

        listView = (ListView) findViewById(ViewIds.disclaimerList);
        if (listView != null && adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (adapter != null) {
                        Disclaimer disclaimer = adapter.getItem(position);
                        // Taps on rows without details are ignored, and nothing is sent to the
                        // host.
                        if (disclaimer.hasDetails()) {
                            notifyCallbacksSelected(disclaimer);
                        }
                    }
                }
            });
        }

        // Remember the current title so it can be restored in onDestroy
        if (parentCallbacks != null) {
            title = parentCallbacks.getName();
            parentCallbacks.setName(getLocalizedString(StringIds.disclaimerListTitle));
        }
    }

    private void notifyCallbacksSelected(Disclaimer disclaimer) {
        if (callbacks != null) {
            callbacks.onDisclaimerSelected(disclaimer);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that are not TitleHost leave both fields null, so taps and title changes do
        // nothing.
        if (getActivity() instanceof TitleHost) {
            try {
                // Both casts use the same host object. A TitleHost that is not a Callbacks fails
                // on this first cast, and the exception is caught, so both fields stay null.
                callbacks = (Callbacks) context;
                parentCallbacks = (TitleHost) getContext();
            } catch (ClassCastException e) {
                StringConcat.join(context, " must implement DisclaimerFragment.Callbacks");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu, so the host's options do not appear while the
        // list is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (parentCallbacks != null) {
            parentCallbacks.setName(String.valueOf(title));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDestroy runs before onDetach, so the title has already been restored when this
        // reference is dropped.
        parentCallbacks = null;
    }
}
