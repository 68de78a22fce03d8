/*
 * Dialog that lets the user pick a playback speed on a slider and applies it to one of three
 * targets chosen by the caller: the playing session, the app-wide default, or one podcast's
 * default. onCreateView reads the newInstance arguments, clamps the speed to 0.5–3.0, and holds
 * users who are not signed in (per FirebaseAuthHelper) to steps of 0.25. Slider changes go through
 * setSpeed into mSpeed and the label. applyTarget then routes mSpeed to sendSpeedCommand,
 * saveGlobalSpeed or savePodcastDefaultSpeed, and the save methods refresh the parent settings
 * screen's summary when the parent has the matching type.
 */
package com.dranerex.podcastguru.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.profile.SimpleSignInActivity;
import com.dranerex.podcastguru.fragment.settings.PodcastSettingsFragment;
import com.dranerex.podcastguru.fragment.settings.SettingsFragment;

import java.util.Locale;

import unnamed.AppComponents;
import unnamed.AudioRepository;
import unnamed.DebugLogger;
import unnamed.FirebaseAuthHelper;

public class SpeedControlFragment extends DialogFragment {
    public Slider mSlider;
    public float mSpeed = 1.0f;
    public TextView mSpeedText;

    /**
     * Stays null unless a PODCAST_DEFAULT dialog received an id; savePodcastDefaultSpeed then
     * falls back to the collection playing in AudioRepository.
     */
    public String mPodcastId = null;

    public enum SpeedTarget {
        CURRENT_SPEED,
        PODCAST_DEFAULT,
        APP_DEFAULT
    }

    /**
     * Overwritten from the arguments in onCreateView, and may be reset to CURRENT_SPEED there.
     */
    public SpeedTarget mTarget = SpeedTarget.CURRENT_SPEED;

    /**
     * collectionId and collectionTitle are read only for the PODCAST_DEFAULT target; other targets
     * ignore them.
     */
    public static SpeedControlFragment newInstance(SpeedTarget target, float speed, String collectionId, String collectionTitle) {
        SpeedControlFragment f = new SpeedControlFragment();
        Bundle b = new Bundle();
        b.putSerializable("target", target);
        b.putFloat("speed", speed);
        b.putString("podcast_id", collectionId);
        b.putString("podcast_title", collectionTitle);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_playback_speed, container, false);

        mSlider = v.findViewById(R.id.slider);

        String collectionName = null;
        Bundle args = getArguments();
        if (args != null) {
            mTarget = (SpeedTarget) args.getSerializable("target");
            if (mTarget == SpeedTarget.PODCAST_DEFAULT) {
                mPodcastId = args.getString("podcast_id");
                collectionName = args.getString("podcast_title");
                // Without an id there is no podcast to save to, so the dialog falls back to
                // CURRENT_SPEED, which also brings back the set-as-default section below.
                if (mPodcastId == null) {
                    DebugLogger.error("PodcastGuru", "SpeedControl: podcastId not provided for PODCAST_DEFAULT target");
                    mTarget = SpeedTarget.CURRENT_SPEED;
                }
            }
            mSpeed = args.getFloat("speed");
        }

        // Clamps to the same 0.5–3.0 range the slider is given below, e.g. 4.0 becomes 3.0 and 0.3
        // becomes 0.5.
        if (mSpeed < 0.5f) {
            mSpeed = 0.5f;
        } else if (mSpeed > 3.0f) {
            mSpeed = 3.0f;
        }

        boolean isSignedIn = FirebaseAuthHelper.isNonAnonymousUser();

        if (isSignedIn) {
            mSlider.setValue(mSpeed);
        } else {
            // Rounds to the nearest quarter: 1.3 * 4 = 5.2, which rounds to 5, and 5 / 4 = 1.25.
            // mSpeed is updated too, so the label and any later apply match the slider.
            float speed = Math.round(mSpeed * 4) / 4f;
            mSlider.setValue(speed);
            mSpeed = speed;
        }

        // Signed-in users get a continuous slider (step 0); everyone else moves in quarter steps.
        mSlider.setStepSize(isSignedIn ? 0 : 0.25f);
        mSlider.setValueFrom(0.5f);
        mSlider.setValueTo(3.0f);

        // A one-element array lets both anonymous listeners share and change the same drag flag.
        final boolean[] isDraggingProgress = {false};
        mSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                setSpeed(value);
                // During a drag only the label changes, and the target is applied once in
                // onStopTrackingTouch. A user change without a drag, such as a tap on the track,
                // applies at once. Programmatic setValue calls arrive with fromUser false and
                // apply nothing here.
                if (fromUser && !isDraggingProgress[0]) {
                    applyTarget();
                }
            }
        });
        mSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {
                isDraggingProgress[0] = true;
            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                isDraggingProgress[0] = false;
                setSpeed(slider.getValue());
                applyTarget();
            }
        });

        mSpeedText = v.findViewById(R.id.speed_txt);

        View roundBtn = v.findViewById(R.id.round_btn);
        roundBtn.setVisibility(isSignedIn ? View.VISIBLE : View.GONE);
        // Snaps to the nearest quarter and pins the ends: 1.87 * 4 = 7.48, which rounds to 7,
        // giving 1.75. It then applies the result itself, because setValue does not trigger an
        // apply.
        roundBtn.setOnClickListener(unused -> {
            float speed = mSlider.getValue();
            if (speed <= 0.5f) {
                speed = 0.5f;
            } else if (speed >= 3) {
                speed = 3;
            } else {
                speed = Math.round(speed * 4) / 4f;
            }
            mSlider.setValue(speed);
            setSpeed(speed);
            applyTarget();
        });

        Button signInBtn = v.findViewById(R.id.sign_in_button);
        // Sign-in is offered only to users who are not signed in, and never on the podcast-default
        // dialog; tapping it starts the sign-in activity and closes this dialog.
        if (isSignedIn || mTarget == SpeedTarget.PODCAST_DEFAULT) {
            signInBtn.setVisibility(View.GONE);
        } else {
            signInBtn.setVisibility(View.VISIBLE);
            signInBtn.setOnClickListener(unused -> {
                startActivity(new Intent(requireContext(), SimpleSignInActivity.class));
                dismiss();
            });
        }

        TextView subtitle = v.findViewById(R.id.subtitle);
        subtitle.setVisibility(View.GONE);
        Button useGlobalBtn = v.findViewById(R.id.use_global_button);
        useGlobalBtn.setVisibility(View.GONE);

        if (mTarget == SpeedTarget.PODCAST_DEFAULT) {
            if (!TextUtils.isEmpty(collectionName)) {
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(getString(R.string.default_value_for_podcast, collectionName));
            }
            useGlobalBtn.setVisibility(View.VISIBLE);
            useGlobalBtn.setOnClickListener(unused -> {
                // Writes a speed of 0 for this podcast through applyTarget, then closes the
                // dialog.
                mSpeed = 0;
                applyTarget();
                dismiss();
            });

        } else if (mTarget == SpeedTarget.APP_DEFAULT) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(R.string.global_default_value);
        }

        View setAsDefaultLayout = v.findViewById(R.id.set_as_default_layout);
        // Only the live-speed dialog shows the save-as-default section. The radio group is read at
        // click time: if the global option is checked the speed goes to the app default, and in
        // any other state, including nothing checked, it goes to the podcast default.
        if (mTarget == SpeedTarget.CURRENT_SPEED) {
            RadioGroup defaultRadioGroup = v.findViewById(R.id.set_default_radio_group);
            v.findViewById(R.id.save_default_button).setOnClickListener(unused -> {
                boolean setGlobalDefault = defaultRadioGroup.getCheckedRadioButtonId() == R.id.global_default_radio_btn;
                if (setGlobalDefault) {
                    saveGlobalSpeed();
                } else {
                    savePodcastDefaultSpeed();
                }
                dismiss();
            });
        } else {
            setAsDefaultLayout.setVisibility(View.GONE);
        }

        if (isSignedIn && mTarget != SpeedTarget.PODCAST_DEFAULT) {
            v.findViewById(R.id.bottom_space).setVisibility(View.VISIBLE);
        }

        updateSpeedText();

        return v;
    }

    public final void applyTarget() {
        // Has no default branch, so each target value needs its own case to have any effect.
        switch (mTarget) {
            case CURRENT_SPEED:
                sendSpeedCommand();
                break;
            case APP_DEFAULT:
                saveGlobalSpeed();
                break;
            case PODCAST_DEFAULT:
                savePodcastDefaultSpeed();
                break;

        }
    }

    public final void saveGlobalSpeed() {
        AppComponents.getInstance().getSettingsStore(getContext()).setGlobalPlaybackSpeed(mSpeed);
        // The dialog is also opened from places other than settings, so the summary is refreshed
        // only when the parent is a SettingsFragment.
        Fragment parent = getParentFragment();
        if (parent instanceof SettingsFragment) {
            ((SettingsFragment) parent).updatePlaybackSpeedSummary();
        }
    }

    public final void sendSpeedCommand() {
        // Sends mSpeed to the player as the custom action "command_set_speed", with the float
        // under "extra_speed".
        Bundle data = new Bundle();
        data.putFloat("extra_speed", mSpeed);
        DebugLogger.debug("PodcastGuru", "User changing speed to: " + mSpeed);
        AudioRepository.getInstance(getContext()).sendCustomAction(
                "command_set_speed", data);
    }

    public final void savePodcastDefaultSpeed() {
        // Falls back to the collection currently playing; if neither id exists, the error is
        // logged and nothing is saved.
        String podcastId = mPodcastId == null ? AudioRepository.getInstance(getContext()).getCollectionId() : mPodcastId;
        if (podcastId == null) {
            DebugLogger.error("PodcastGuru", "setPodcastDefaultSpeed failed: podcastId is null");
            return;
        }

        AppComponents.getInstance().getSettingsStore(getContext()).setPodcastPlaybackSpeed(podcastId, mSpeed);

        Fragment parent = getParentFragment();
        if (parent instanceof PodcastSettingsFragment) {
            ((PodcastSettingsFragment) parent).updatePlaybackSpeedSummary();
        }
    }

    /**
     * Every slider and button path funnels through here, so mSpeed and the label never disagree.
     */
    public final void setSpeed(float speed) {
        mSpeed = speed;
        updateSpeedText();
    }

    public final void updateSpeedText() {
        // Uses the same format as the button label, e.g. 1.25 shows as "1.25x".
        mSpeedText.setText(String.format(Locale.US, "%.2fx", mSpeed));
    }
}
