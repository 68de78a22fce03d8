/*
 * Shared base for the app's fragments: it gathers one-line accessors to app-wide services, toast
 * and dialog helpers, a notification permission request, and the boost payment flow.
 * openBoostScreen stores the boost intent in pendingIntent. When payments are unavailable it sends
 * the user to sign-in first, and it launches the stored intent once sign-in returns OK. A
 * successful boost result triggers playBoostAnimation, which overlays a Lottie view on the
 * activity's content root and hands it to StopAnimationRunnable, FadeOutRunnable and
 * RemoveViewListener to play, fade and remove it. viewCreated tracks whether the fragment
 * currently has a view.
 */
package com.dranerex.podcastguru.fragment.base;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.ValueTimeSplit;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.v4v.BoostActivity;
import com.dranerex.podcastguru.activity.v4v.V4VSignInActivity;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.model.LivePodcastValue;

import java.util.Random;

import unnamed.Cancelable;
import unnamed.PlaylistRepository;
import unnamed.EpisodeDownloadManager;
import unnamed.PodchaserManager;
import com.airbnb.lottie.model.KeyPath;
import unnamed.AudioRepository;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.AppComponents;
import unnamed.PodcastRepository;
import unnamed.PodcastListStore;
import unnamed.PlaybackPrefs;
import unnamed.LifecycleCancellationFlag;
import unnamed.NotificationChannelHelper;
import unnamed.RemoteSyncManager;
import unnamed.DebugLogger;
import com.airbnb.lottie.LottieProperty;
import unnamed.PodcastSettings;
import unnamed.SettingsStore;
import unnamed.ValuePaymentManager;
import unnamed.ConfirmationListener;
import unnamed.FeedCacheStore;
import com.airbnb.lottie.value.LottieValueCallback;
import unnamed.PodcastActions;
import androidx.activity.result.ActivityResultCallback;
import com.airbnb.lottie.SimpleColorFilter;
import unnamed.RatingRepository;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;

public class BaseFragment extends Fragment {
    /**
     * Boost intent waiting to be launched. openBoostScreen sets it, and it is cleared after launch
     * or when sign-in ends without an OK result, so at most one boost is pending.
     */
    public Intent pendingIntent;
    public boolean viewCreated = false;
    /**
     * The launchers are registered in field initializers because registerForActivityResult has to
     * run before the fragment is created.
     */
    public final ActivityResultLauncher signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object o) {
            handleResult((ActivityResult) o);
        }

        public void handleResult(ActivityResult activityResult) {
            // Result code -1 is Activity.RESULT_OK. A successful sign-in launches the stored boost
            // intent; any other result discards it.
            if (activityResult.getResultCode() == -1) {
                launchPendingIntent();
            } else {
                pendingIntent = null;
            }
        }
    });
    /**
     * Only an OK result from the boost screen plays the boost animation; any other result leaves
     * the screen unchanged.
     */
    public final ActivityResultLauncher boostLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object o) {
            handleResult((ActivityResult) o);
        }

        public void handleResult(ActivityResult activityResult) {
            if (activityResult.getResultCode() == -1) {
                playBoostAnimation();
            }
        }
    });
    /**
     * On grant the notification channels are registered, which is skipped if the fragment has
     * detached in the meantime. On denial the user is told, and the notifications setting is
     * switched off, which also stops requestNotificationPermission from asking again.
     */
    public final ActivityResultLauncher notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
        Boolean granted = (Boolean) result;
        DebugLogger.debug("PodcastGuru", "askNotificationsPermission granted=" + granted);
        if (granted) {
            if (getContext() != null) {
                NotificationChannelHelper.registerChannels(getContext());
            }
        } else {
            showToastResource(R.string.new_episode_notifications_are_disabled, Toast.LENGTH_LONG);
            getUserSettings().setNotificationsEnabled(false);
        }
    });

    /**
     * Both toast helpers do nothing when the fragment has no context, so they can be called from
     * callbacks that arrive after detaching.
     */
    public void showToastResource(int iTitleResource, int iDuration) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Toast.makeText(context, iTitleResource, iDuration).show();
    }

    public void showToast(String s, int iDuration) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Toast.makeText(context, s, iDuration).show();
    }

    public void showConfirmationDialog(String title, String sMessage, Drawable drawable, String sYes, String sNo, ConfirmationListener confirmationListener) {
        // requireContext throws IllegalStateException if the fragment is detached, unlike the
        // toast helpers. Each button dismisses the dialog before notifying the listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(title);
        builder.setMessage(sMessage);
        builder.setIcon(drawable);
        builder.setPositiveButton(sYes, (dialog, which) -> {
            dialog.dismiss();
            confirmationListener.onConfirm();
        });
        builder.setNegativeButton(sNo, (dialog, which) -> {
            dialog.dismiss();
            confirmationListener.onCancel();
        });
        builder.create().show();
    }

    public void requestNotificationPermission() {
        // Asks only when all of these hold: Android 13 (API 33) or newer, where POST_NOTIFICATIONS
        // is a runtime permission; an attached context; notifications enabled in user settings;
        // and the permission not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getContext() != null && getUserSettings().isNotificationsEnabled() && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    public int getPrimaryColor() {
        return getResources().getColor(R.color.primaryViolet);
    }

    /**
     * Goes through AppComponents.getSettings, while getUserSettings goes through
     * getPodcastSettings. Like the other accessors, it passes the current context, which is null
     * when the fragment is detached.
     */
    public PodcastSettings getPreferences() {
        return AppComponents.getInstance().getSettings(getContext());
    }

    public SimpleColorFilter createPrimaryColorHelper() {
        return new SimpleColorFilter(getResources().getColor(R.color.primaryViolet));
    }

    /**
     * Both factories build a new LifecycleCancellationFlag bound to this fragment on every call,
     * so no two callers share one.
     */
    public Cancelable createBoostCallback() {
        return new LifecycleCancellationFlag(this);
    }

    public Cancelable newCancelable() {
        return new LifecycleCancellationFlag(this);
    }

    public PodcastSettings getUserSettings() {
        return AppComponents.getInstance().getPodcastSettings(getContext());
    }

    public PlaybackPrefs getPlayerSettings() {
        return PlaybackPrefs.getInstance(getContext());
    }

    public EpisodeDownloadManager getDownloadManager() {
        return AppComponents.getInstance().getDownloadManager(getContext());
    }

    public AudioRepository getPlaybackController() {
        return AudioRepository.getInstance(getContext());
    }

    public PlaylistRepository getFeedManager() {
        return AppComponents.getInstance().getPlaylistRepository(getContext());
    }

    public PodcastRepository getSubscriptionManager() {
        return AppComponents.getInstance().getPodcastRepository(getContext());
    }

    public PodcastListStore getPodcastRepository() {
        return AppComponents.getInstance().getPodcastListStore(getContext());
    }

    public FeedCacheStore getPodcastStore() {
        return AppComponents.getInstance().getFeedCacheStore(getContext());
    }

    public PodcastActions getTagRepository() {
        return AppComponents.getInstance().getPodcastActions(getContext());
    }

    public RatingRepository getRatingsProvider() {
        return RatingRepository.getInstance(getContext());
    }

    public PodchaserManager getPodchaserManager() {
        return PodchaserManager.getInstance(getContext());
    }

    public void openBoostScreen(Podcast podcast, FeedItem feedItem, ValueTimeSplit valueTimeSplit, LivePodcastValue livePodcastValue, boolean isStreamingMode) {
        // A null podcast is logged and ignored. A null feed item, split or live value is passed
        // unchanged to BoostActivity.createIntent.
        if (podcast == null) {
            DebugLogger.error("PodcastGuru", "Can't openBoostScreen: no podcast!");
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The intent is stored before the availability check so the sign-in result callback can
        // launch it later.
        pendingIntent = BoostActivity.createIntent(activity, podcast, feedItem, valueTimeSplit, livePodcastValue, isStreamingMode);
        // When payments are not available the user signs in first, and signInLauncher then
        // launches or discards the stored intent.
        if (!ValuePaymentManager.getInstance(activity).isAvailable()) {
            final Intent intent = new Intent(activity, V4VSignInActivity.class);
            signInLauncher.launch(intent);
            return;
        }
        launchPendingIntent();
    }

    public final void launchPendingIntent() {
        Activity activity = getActivity();
        // Does nothing without an activity or a pending intent. Clearing pendingIntent afterwards
        // means a second call cannot relaunch the same boost.
        if (activity != null && pendingIntent != null) {
            boostLauncher.launch(pendingIntent);
            // overridePendingTransition takes the enter animation then the exit one, so
            // slide_in_bottom applies to the boost screen and hold to the current one.
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            pendingIntent = null;
        }
    }

    public RemoteSyncManager getSyncManager() {
        return RemoteSyncManager.getInstance(getContext());
    }

    /**
     * Timeline: the overlay fades in over 200 ms. At 200 ms StopAnimationRunnable starts the
     * Lottie playback, whose start flashes the container in the primary colour for 200 ms and
     * shakes it. 1600 ms later FadeOutRunnable fades the overlay out over 200 ms, and
     * RemoveViewListener removes it. Returns early when detached or when the activity has no
     * content root.
     */
    public final void playBoostAnimation() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        ViewGroup contentContainer = getContentContainer();
        if (contentContainer == null) {
            return;
        }
        // We add a temporary view to the activity to show the boost animation
        final View overlay = LayoutInflater.from(context).inflate(R.layout.component_boost_animation, contentContainer, false);
        ViewGroup.LayoutParams layoutParams = createLayoutParams(contentContainer);
        // Other container types keep the params inflated against the container.
        if (layoutParams != null) {
            overlay.setLayoutParams(layoutParams);
        }
        final LottieAnimationView animationView = overlay.findViewById(R.id.animation_view);
        // Each boost gets a random rotation in the range 0 up to, but not including, 360 degrees.
        animationView.setRotation(new Random().nextFloat() * 360);
        // KeyPath "**" matches every layer, so the whole animation is tinted with the primary
        // colour.
        animationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(createPrimaryColorHelper()));
        contentContainer.addView(overlay);
        final ViewGroup finalContentContainer = contentContainer;
        // This is the colour restored after the flash, transparent if the container background
        // is absent or not a plain colour.
        final int originalColor = contentContainer.getBackground() instanceof ColorDrawable ?
                ((ColorDrawable) contentContainer.getBackground()).getColor() :
                Color.TRANSPARENT;
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When the animation starts, we change the background color and start the shake animation,
                // then we reset the background color back to original after 200ms
                finalContentContainer.setBackgroundColor(getPrimaryColor());
                Animation shake = AnimationUtils.loadAnimation(requireContext(), R.anim.shake_animation);
                getContentContainer().startAnimation(shake);
                new Handler().postDelayed(() -> finalContentContainer.setBackgroundColor(originalColor), 200);
            }
        });
        overlay.setVisibility(View.VISIBLE);
        // Alpha starts at 0 so the 200 ms fade-in ends just as the 200 ms delay before
        // StopAnimationRunnable plays the animation runs out.
        overlay.setAlpha(0);
        overlay.animate().alpha(1).setDuration(200);
        Handler handler = new Handler();
        handler.postDelayed(new StopAnimationRunnable(this, animationView, overlay, contentContainer), 200);
    }

    /**
     * Full-size params of the container's own type for FrameLayout and RelativeLayout, null for
     * any other container type.
     */
    public ViewGroup.LayoutParams createLayoutParams(ViewGroup contentContainer) {
        ViewGroup.LayoutParams layoutParams = null;
        if (contentContainer instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (contentContainer instanceof RelativeLayout) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return layoutParams;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here so canUpdateUi is true only between onViewCreated and onDestroyView.
        viewCreated = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    public boolean canUpdateUi() {
        return viewCreated;
    }

    public ViewGroup getContentContainer() {
        // The first child of android.R.id.content is the root view the activity set with
        // setContentView. Returns null when content is missing, not a ViewGroup or empty.
        // requireActivity throws if the fragment is detached.
        View content = requireActivity().findViewById(android.R.id.content);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() != 0) {
            return (ViewGroup) ((ViewGroup) content).getChildAt(0);
        }
        return null;
    }

    public SettingsStore getStatsManager() {
        return AppComponents.getInstance().getSettingsStore(getContext());
    }
}
