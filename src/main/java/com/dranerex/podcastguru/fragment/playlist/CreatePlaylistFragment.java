/*
 * Builds the create-playlist form, wires its description labels to the type radio group and hands
 * the Create button to CreateClickListener. Static accessors let that listener reach the form
 * fields, the launcher and the host notification. The screen can close in two ways: the smart
 * playlist editor returning RESULT_OK finishes the activity, and the plain path calls
 * finishWithResult on the host. Bottom padding follows the mini player inset: it is read once when
 * the view is built, and later updates arrive through the listener method.
 */
package com.dranerex.podcastguru.fragment.playlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.FragmentActivity;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.playlist.CreatePlaylistActivity;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import unnamed.Analytics;
import unnamed.MiniPlayerInsetProvider;
import unnamed.MiniPlayerInsetListener;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * The launcher is a field initializer, so it is registered while the fragment is constructed,
 * before it starts, as the Activity Result API requires.
 */
public class CreatePlaylistFragment extends BaseFragment implements MiniPlayerInsetListener {

    public View rootView;
    public EditText nameEditText;
    public RadioGroup playlistTypeGroup;

    // Closes the host activity once the smart playlist editor reports success.
    public final ActivityResultLauncher activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {

                @Override
                public void onActivityResult(Object o) {
                    // The raw callback receives an Object; the cast forwards it to the typed
                    // overload below.
                    onActivityResult((ActivityResult) o);
                }

                public void onActivityResult(ActivityResult result) {
                    // Any other result code, such as a cancelled editor, leaves this screen open
                    // so the user can try again.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        requireActivity().finish();
                    }
                }
            }
    );

    /**
     * These static accessors exist for CreateClickListener and are only meaningful after
     * onCreateView has set the fields.
     */
    public static RadioGroup getPlaylistTypeGroup(CreatePlaylistFragment fragment) {
        return fragment.playlistTypeGroup;
    }

    public static EditText getNameEditText(CreatePlaylistFragment fragment) {
        return fragment.nameEditText;
    }

    public static ActivityResultLauncher getActivityResultLauncher(CreatePlaylistFragment fragment) {
        return fragment.activityResultLauncher;
    }

    public static void notifyHostActivityFrom(CreatePlaylistFragment fragment) {
        fragment.notifyHostActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_playlist, container, false);
        nameEditText = rootView.findViewById(R.id.playlist_name);
        playlistTypeGroup = rootView.findViewById(R.id.playlist_type_rg);

        TextView smartPlaylistDescriptionTV = rootView.findViewById(R.id.smart_playlist_description_tv);
        // Tapping a description label selects its radio button, so the whole text acts as part of
        // the choice.
        smartPlaylistDescriptionTV.setOnClickListener(v -> playlistTypeGroup.check(R.id.playlist_type_smart_rb));
        TextView normalPlaylistDescriptionTV = rootView.findViewById(R.id.normal_playlist_description_tv);
        normalPlaylistDescriptionTV.setOnClickListener(v -> playlistTypeGroup.check(R.id.playlist_type_normal_rb));

        Button createButton = rootView.findViewById(R.id.button_create);
        createButton.setOnClickListener(new CreateClickListener(this));
        // Takes the padding the host reports now; later changes arrive through onMiniPlayerInsetChanged.
        onMiniPlayerInsetChanged(getHostBottomPadding());
        return rootView;
    }

    private void notifyHostActivity() {
        FragmentActivity activity = getActivity();
        // The null check skips the call when the fragment is detached; otherwise the host must be
        // a CreatePlaylistActivity for the cast to succeed.
        if (activity != null) {
            ((CreatePlaylistActivity) activity).finishWithResult();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the smart editor logs the screen again.
        Analytics.logScreenView(getContext(), "CreatePlaylist");
    }

    public int getHostBottomPadding() {
        FragmentActivity activity = getActivity();
        // Falls back to 0 when the host is not a MiniPlayerInsetProvider or the fragment is detached.
        int bottomPadding = 0;
        if (activity instanceof MiniPlayerInsetProvider) {
            bottomPadding = ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        }
        return bottomPadding;
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottomPadding) {
        // Only the bottom edge is padded, and any other padding on the root is reset to 0;
        // rootView must already exist, so this is valid only after onCreateView.
        rootView.setPadding(0, 0, 0, bottomPadding);
    }
}
