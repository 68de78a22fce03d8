/*
 * Lets the user pick one of two account sign-in screens and passes the outcome back to the host
 * activity. Tapping a provider row launches its sign-in activity through a registered launcher.
 * When that activity returns, the outcome is logged, and the host gets the same result code and is
 * finished, whether or not linking succeeded. The search menu item is hidden while this screen is
 * shown.
 */
package com.dranerex.podcastguru.fragment.v4v;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.v4v.AlbySignInActivity;
import com.dranerex.podcastguru.activity.v4v.StrikeSignInActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import androidx.activity.result.ActivityResultLauncher;
import unnamed.Analytics;
import unnamed.DebugLogger;
import androidx.activity.result.contract.ActivityResultContracts;

public class V4VSignInFragment extends BaseFragment {

    /**
     * Both launchers are registered as field initializers, which meets the rule that
     * registerForActivityResult be called before the fragment is created.
     */
    public final ActivityResultLauncher<Intent> albyLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    DebugLogger.debug("PodcastGuru", "Alby account linked successfully");
                } else {
                    DebugLogger.debug("PodcastGuru", "Alby account not linked");
                }

                finishWithResult(result);
            }
    );

    public final ActivityResultLauncher<Intent> strikeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    DebugLogger.debug("PodcastGuru", "Strike account linked successfully");
                } else {
                    DebugLogger.debug("PodcastGuru", "Strike account not linked");
                }

                finishWithResult(result);
            }
    );

    /**
     * Forwards only the result code; the returned data Intent is not passed on to the host.
     */
    public final void finishWithResult(ActivityResult result) {
        requireActivity().setResult(result.getResultCode());
        requireActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Analytics.logScreenView(getContext(), "V4VSignInFragment");
        View view = inflater.inflate(R.layout.fragment_v4v_sign_in, container, false);

        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        view.findViewById(R.id.alby_layout).setOnClickListener(v ->
                albyLauncher.launch(new Intent(requireContext(), AlbySignInActivity.class)));

        view.findViewById(R.id.strike_layout).setOnClickListener(v ->
                strikeLauncher.launch(new Intent(requireContext(), StrikeSignInActivity.class)));

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The search item may be absent from the menu, so it is checked before it is hidden.
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            item.setVisible(false);
        }
    }

}
