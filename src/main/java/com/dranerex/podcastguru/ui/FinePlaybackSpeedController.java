/*
 * Replaces the stepped speed buttons of PlaybackSpeedController with one text label and a dialog
 * that adjusts playback speed in 0.01 steps. The controller shows the fine label and hides the
 * stepped one. showSpeedDialog opens SpeedControlFragment through the given fragment's child
 * FragmentManager, passing the current speed as an argument. The dialog edits its own copy of the
 * speed within PlaybackSettings' minimum and maximum, and long presses repeat a step every 50 ms
 * until the finger lifts. On Set it reaches this controller through a parent fragment implementing
 * ControllerProvider, updates the label and notifies the listener; Cancel discards the edit.
 */
package com.dranerex.podcastguru.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.repository.PlaybackSettings;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Implements a playback speed controller with a fine adjustment dialog.
 */
public class FinePlaybackSpeedController extends PlaybackSpeedController {
    private final FragmentManager fragmentManager;
    private final TextView speedText;

    /**
     * "0.##" drops trailing zeros, so 1.50 becomes "1.5" and 1.00 becomes "1"; it is used for the
     * accessibility text, while the visible label always shows two decimals.
     */
    private static final DecimalFormat speedFormat = new DecimalFormat("0.##");

    public FinePlaybackSpeedController(@NonNull final Fragment fragment, @NonNull final View controller, @NonNull final OnSpeedChangedListener onSpeedChangedListener) {
        super(controller, onSpeedChangedListener);
        // The child manager makes the given fragment the dialog's parent fragment, which is how
        // the Set button finds its ControllerProvider.
        fragmentManager = fragment.getChildFragmentManager();
        controller.setVisibility(View.VISIBLE);
        speedText = controller.findViewById(R.id.incr_speed_btn_fine);
        speedText.setVisibility(View.VISIBLE);
        controller.findViewById(R.id.incr_speed_btn_steps).setVisibility(View.GONE);
    }

    @Override
    protected void showSpeedDialog() {
        // An existing dialog tagged "dialog_speed" is removed in the same transaction, so only one
        // copy is shown; addToBackStack lets Back pop the dialog.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("dialog_speed");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Passes the controller's current speed field, which the dialog reads back from its
        // arguments in onCreateView.
        SpeedControlFragment dialog = SpeedControlFragment.newInstance(speed);
        dialog.show(ft, "dialog_speed");
    }

    @Override
    public void updateSpeedLabel(float speed) {
        super.updateSpeedLabel(speed);
        // Reads this.speed after super.updateSpeedLabel has run rather than the parameter; for
        // example 1.5 shows as "1.50x".
        speedText.setText(String.format(Locale.US, "%.2fx", this.speed));

        final Context context = getContext();
        final String speedString = speedFormat.format(this.speed);
        // For example, this gives the localized "playback speed" string, a newline, then "1.25".
        view.setContentDescription(context.getString(R.string.playback_speed) + "\n" + speedString);
    }

    public void onSpeedControlClick() {
        showSpeedDialog();
    }

    public interface ControllerProvider {
        FinePlaybackSpeedController getFinePlaybackSpeedController();
    }

    public static class SpeedControlFragment extends DialogFragment {
        /**
         * The default of 1.0 is kept only when the fragment has no arguments.
         */
        private float speed = 1.0f;
        private TextView speedLabel;
        private boolean holdingPlus;
        private boolean holdingMinus;
        /**
         * Bound to the main looper so the repeated steps run on the UI thread, where the label is
         * updated.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        static SpeedControlFragment newInstance(float speed) {
            SpeedControlFragment frag = new SpeedControlFragment();
            Bundle args = new Bundle();
            args.putFloat("speed", speed);
            frag.setArguments(args);
            return frag;
        }

        /**
         * Takes one step, then reposts itself every 50 ms while holdingPlus stays true, about 20
         * steps or 0.20x per second. The flag is checked inside the posted runnable, so releasing
         * the button ends the chain within one tick.
         */
        private void repeatIncrease() {
            increaseSpeed();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (holdingPlus) {
                        repeatIncrease();
                    }
                }
            }, 50);
        }

        /**
         * Mirror of repeatIncrease, driven by holdingMinus.
         */
        private void repeatDecrease() {
            decreaseSpeed();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (holdingMinus) {
                        repeatDecrease();
                    }
                }
            }, 50);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Re-read on every view creation, so if the view is recreated, an unsaved edit falls
            // back to the speed given to newInstance.
            Bundle args = getArguments();
            if (args != null) {
                speed = args.getFloat("speed");
            }

            View rootView = inflater.inflate(R.layout.dialog_playback_speed, container, false);

            speedLabel = rootView.findViewById(R.id.speed_txt);
            View btnSet = rootView.findViewById(R.id.set_button);
            btnSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The parent is the fragment whose child manager showed the dialog; if it is
                    // not a ControllerProvider or returns null, Set only dismisses without
                    // applying the speed.
                    Fragment parent = getParentFragment();
                    if (parent instanceof ControllerProvider) {
                        FinePlaybackSpeedController controller = ((ControllerProvider) parent).getFinePlaybackSpeedController();
                        if (controller != null) {
                            // The label is updated before the listener is told, so both see the
                            // same dialog value.
                            controller.updateSpeedLabel(speed);
                            controller.listener.onSpeedChanged(speed);
                        }
                    }
                    dismiss();
                }
            });
            View btnCancel = rootView.findViewById(R.id.cancel_button);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            View incrBtn = rootView.findViewById(R.id.plus_btn);
            View decrBtn = rootView.findViewById(R.id.minus_btn);
            incrBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    increaseSpeed();
                }
            });
            incrBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long click, so Android does not also run the
                    // click listener on release and no extra step is added.
                    holdingPlus = true;
                    repeatIncrease();
                    return true;
                }
            });
            incrBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final int action = motionEvent.getAction();
                    // Only clears the hold flag and returns false, so the normal click and
                    // long-click detection still receives every touch event.
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        if (holdingPlus) {
                            holdingPlus = false;
                        }
                    }
                    return false;
                }
            });

            decrBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    decreaseSpeed();
                }
            });
            decrBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    holdingMinus = true;
                    repeatDecrease();
                    return true;
                }
            });
            decrBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        if (holdingMinus) {
                            holdingMinus = false;
                        }
                    }
                    return false;
                }
            });

            updateSpeedText();

            return rootView;
        }

        private void decreaseSpeed() {
            final float lowerBound = PlaybackSettings.getInstance(getContext()).getMinSpeed();
            // The 1E-5 tolerance absorbs float drift from repeated 0.01 steps: with a minimum of
            // 0.5 and speed at 0.5000001, the check fails and no step to 0.49 is taken.
            if (speed > lowerBound + 1E-5f) {
                speed -= 0.01f;
                updateSpeedText();
            }
        }

        private void increaseSpeed() {
            final float upperBound = PlaybackSettings.getInstance(getContext()).getMaxSpeed();
            // The same tolerance on the upper side: with a maximum of 3.0, a speed of 2.9999998 is
            // treated as already at the limit.
            if (speed < upperBound - 1E-5f) {
                speed += 0.01f;
                updateSpeedText();
            }
        }

        private void updateSpeedText() {
            // Locale.US keeps "." as the decimal separator whatever the device locale; 1.2 shows
            // as "1.20".
            speedLabel.setText(String.format(Locale.US, "%.2f", speed));
        }

    }
}
