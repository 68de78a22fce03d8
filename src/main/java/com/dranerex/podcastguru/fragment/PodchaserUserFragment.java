/*
 * Shows a Podchaser user's name and picture from the LabelSet given at creation, then fetches that
 * user's stats and fills in the counts, profile link and lists button when they arrive.
 * newInstance stores the LabelSet in the argument bundle and onCreate reads it back, so it is set
 * before onViewCreated uses it. onViewCreated finds the views, keeps the ones showUserStats needs
 * in fields, and starts fetchUserStats with the value from getTitle. On success the spinner is
 * hidden and showUserStats runs; on failure the spinner is hidden, a toast is shown and the error
 * is logged.
 */
package com.dranerex.podcastguru.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.ListOfPodchaserListsActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import java.util.function.Consumer;

import unnamed.AsyncResultHandler;
import unnamed.Analytics;
import unnamed.BoundedValue;
import unnamed.DebugLogger;
import unnamed.FragmentCallback;
import unnamed.ApiError;
import com.bumptech.glide.Glide;
import unnamed.LabelSet;
import unnamed.PodcastHelper;

public class PodchaserUserFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance and onCreate for the serialized LabelSet.
     */
    private static final String KEY_USER = "KEY_USER";

    /**
     * Read from the arguments in onCreate, used for the header in onViewCreated, and passed on
     * when the lists button opens the lists screen.
     */
    public LabelSet user;

    /**
     * Kept as fields because showUserStats runs later, from the fetch callback, and needs these
     * views after onViewCreated has returned.
     */
    public TextView podchaserLink;
    public View statsLayout;
    public TextView ratingsCount;
    public TextView reviewsCount;
    public TextView listsButton;

    /**
     * The user goes into the argument bundle with putSerializable, so it comes back with the
     * fragment's arguments when the system recreates the fragment.
     */
    public static PodchaserUserFragment newInstance(LabelSet user) {
        PodchaserUserFragment fragment = new PodchaserUserFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without arguments leaves user as null.
        if (getArguments() != null) {
            user = (LabelSet) getArguments().getSerializable(KEY_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_podchaser_user, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "PodchaserUser");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView image = view.findViewById(R.id.user_image);
        TextView name = view.findViewById(R.id.user_name);
        podchaserLink = view.findViewById(R.id.podchaser_link);
        ProgressBar progressBar = view.findViewById(R.id.progress_loading);
        statsLayout = view.findViewById(R.id.stats_layout);
        ratingsCount = view.findViewById(R.id.ratings_cnt);
        reviewsCount = view.findViewById(R.id.reviews_cnt);
        listsButton = view.findViewById(R.id.btn_lists);

        name.setText(user.getDisplayName());
        // The value from getDescription is loaded as the image source, and the small Podchaser
        // icon shows while loading and when the load fails.
        Glide.with(requireContext()).load(user.getDescription()).error(R.drawable.ic_podchaser_small).placeholder(R.drawable.ic_podchaser_small).into(image);

        // The first handler receives a BoundedValue and the second an ApiError; both hide the
        // progress bar first, so the spinner goes away whichever way the fetch ends.
        getPodchaserManager().fetchUserStats(user.getTitle(),
                new AsyncResultHandler(this, (Consumer<BoundedValue>) u -> {
                    progressBar.setVisibility(View.GONE);
                    showUserStats(u);
                }),
                new FragmentCallback(this, (Consumer<ApiError>) error -> {
                    progressBar.setVisibility(View.GONE);
                    showToastResource(R.string.cant_load_user_data, Toast.LENGTH_SHORT);
                    DebugLogger.error("PodcastGuru", "Can't get podchaser user data");
                }));
    }

    /**
     * Fills the stats area from the fetched BoundedValue: getName is used as the profile link URL,
     * getLimit as the ratings count, getOffset as the reviews count, and getDisplayName inside the
     * lists button label.
     */
    public final void showUserStats(BoundedValue u) {
        // TextUtils.isEmpty treats null as empty, so with no link the link view keeps the
        // visibility set by the layout.
        if (!TextUtils.isEmpty(u.getName())) {
            podchaserLink.setVisibility(View.VISIBLE);
            podchaserLink.setOnClickListener(view -> {
                PodcastHelper.openUrl(requireContext(), u.getName());
            });
        }
        statsLayout.setVisibility(View.VISIBLE);
        ratingsCount.setText(getString(R.string.ratings_cnt, u.getLimit()));
        reviewsCount.setText(getString(R.string.reviews_cnt, u.getOffset()));
        // The lists button is shown only when hasSize is true.
        if (u.hasSize()) {
            listsButton.setVisibility(View.VISIBLE);
            listsButton.setText(getString(R.string.lists_by, u.getDisplayName()));
            listsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the lists screen for this fragment's own user field, not for the
                    // fetched value.
                    Intent intent = ListOfPodchaserListsActivity.createIntentForUser(requireContext(), user);
                    startActivity(intent);
                }

            });
        }
    }
}
