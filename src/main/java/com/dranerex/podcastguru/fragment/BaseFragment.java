/*
 * Base fragment holding shared helpers: repository and preference accessors resolved from the
 * current context, toasts, a confirm dialog and a notification-permission request. It also drives
 * the boost flow. openBoostScreen stores a BoostActivity intent in pendingIntent, runs
 * AlbySignInActivity first when SatsConverter is not signed in, then launches the boost screen. A
 * RESULT_OK from the boost screen plays an overlay animation that passes through AnimationStarter,
 * FadeOutRunnable and FadeOutListener until the overlay is removed.
 */
package com.dranerex.podcastguru.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.dranerex.kitchensink.syndication.FeedItem;
import com.dranerex.kitchensink.syndication.PodcastValue;
import com.dranerex.kitchensink.syndication.ValueTimeSplit;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.activity.AlbySignInActivity;
import com.dranerex.podcastguru.activity.v4v.BoostActivity;
import com.dranerex.podcastguru.model.Podcast;
import com.dranerex.podcastguru.repository.DownloadRepository;
import com.dranerex.podcastguru.repository.EpisodeRepository;
import com.dranerex.podcastguru.repository.FeedItemRepository;
import com.dranerex.podcastguru.repository.FeedRepository;
import com.dranerex.podcastguru.repository.PlayerRepository;
import com.dranerex.podcastguru.repository.PlaybackRepository;
import com.dranerex.podcastguru.repository.PodcastRepository;
import com.dranerex.podcastguru.repository.SearchRepository;
import com.dranerex.podcastguru.repository.SubscriptionRepository;

import java.util.Random;

import callbacks.DialogCallback;
import logging.Logger;
import preferences.PreferencesHelper;
import preferences.V4VPreferences;
import provider.RepositoryProvider;
import utils.NotificationUtils;
import wallet.SatsConverter;

public class BaseFragment extends Fragment {

    /**
     * The launchers are registered in field initialisers, so registration happens at construction,
     * before the fragment is created, as the Activity Result API requires. The boolean result says
     * whether POST_NOTIFICATIONS was granted.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> handleNotificationPermissionResult(result));

    /**
     * Only RESULT_OK from the boost screen plays the overlay animation; a cancelled boost shows
     * nothing.
     */
    private final ActivityResultLauncher<Intent> boostLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showBoostAnimation();
        }
    });

    /**
     * After sign-in, RESULT_OK launches the stored boost intent; any other result discards it.
     */
    private final ActivityResultLauncher<Intent> albySignInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            launchPendingIntent();
        } else {
            pendingIntent = null;
        }
    });

    // The pending intent, null'ed out when not set.
    private Intent pendingIntent;

    /**
     * Requests the permission only on API 33 (TIRAMISU) and later, where POST_NOTIFICATIONS is a
     * runtime permission. It also requires that the fragment is attached, that the app setting
     * still enables notifications, and that the permission is not already granted.
     */
    protected void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        if (!getSettingsRepository().areNotificationsEnabled()) {
            return; // Only ask while notifications are enabled.
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * A grant turns notifications on through NotificationUtils. A denial shows a toast and
     * switches the app setting off, which makes later requestNotificationPermission calls return
     * at the setting check.
     */
    private void handleNotificationPermissionResult(Boolean result) {
        Logger.debug("PodcastGuru", "askNotificationsPermission granted=" + result);
        if (result) {
            if (getContext() != null) {
                NotificationUtils.enableNotifications(getContext());
            }
        } else {
            showToastResource(R.string.new_episode_notifications_are_disabled, Toast.LENGTH_LONG);
            getSettingsRepository().setNotificationsEnabled(false);
        }
    }

    /**
     * Launches the stored boost intent once and then clears it, so a second call does nothing.
     * With no activity, the intent is left in place.
     */
    private void launchPendingIntent() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (pendingIntent == null) {
            return;
        }

        boostLauncher.launch(pendingIntent);
        // Slides the boost screen in from the bottom while the current screen holds still.
        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);

        pendingIntent = null;
    }

    /**
     * Runs after a successful boost and does nothing if the fragment is detached or there is no
     * content container. It inflates the overlay into the content container, tints the animation,
     * fades it in over 200 ms and then hands it to AnimationStarter.
     */
    private void showBoostAnimation() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ViewGroup rootView = getContentContainer();
        if (rootView == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View animation = inflater.inflate(R.layout.component_boost_animation, rootView, false);
        ViewGroup.LayoutParams lp = createOverlayLayoutParams(rootView);
        if (lp != null) {
            animation.setLayoutParams(lp);
        }

        LottieAnimationView animationView = animation.findViewById(R.id.animation_view);
        // nextFloat returns a value in [0, 1), so the rotation lies in [0, 360) degrees.
        animationView.setRotation(new Random().nextFloat() * 360f);

        // The "**" key path matches every layer, so the accent colour filter covers the whole
        // animation.
        animationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<ColorFilter>(createAccentLottieColor()));

        rootView.addView(animation);
        // The current background colour is saved so BackgroundFlashListener can restore it after
        // the flash. A root without a plain colour background is restored to transparent.
        int backgroundColor = rootView.getBackground() instanceof ColorDrawable ? ((ColorDrawable) rootView.getBackground()).getColor() : Color.TRANSPARENT; // @fixme Don't assume background here.
        animationView.k(new BackgroundFlashListener(this, rootView, backgroundColor));
        animation.setVisibility(View.VISIBLE);
        // Alpha is set to 0 before animating, so the fade-in always starts from invisible.
        animation.setAlpha(0);
        animation.animate().alpha(1f).setDuration(200);
        // The 200 ms delay equals the fade-in duration, so AnimationStarter runs once the overlay
        // has faded in.
        new Handler().postDelayed(new AnimationStarter(this, animationView, animation, rootView), 200);
    }

    /**
     * The boost intent is built and stored first. Signed-in users get it launched at once.
     * Otherwise AlbySignInActivity runs, and the albySignInLauncher callback launches or discards
     * the intent. requireActivity throws if the fragment is detached.
     */
    public void openBoostScreen(@NonNull Podcast podcast, @Nullable FeedItem episode, @Nullable ValueTimeSplit timeSplit, @Nullable PodcastValue value) {
        if (podcast == null) {
            Logger.warning("PodcastGuru", "Can't openBoostScreen: no podcast!");
            return;
        }
        FragmentActivity context = requireActivity();
        pendingIntent = BoostActivity.createIntent(context, podcast, episode, timeSplit, value);
        SatsConverter satsConverter = SatsConverter.getInstance(context);
        if (!satsConverter.isSignedIn()) {
            Intent signInIntent = new Intent(context, AlbySignInActivity.class);
            albySignInLauncher.launch(signInIntent);
        } else {
            launchPendingIntent();
        }
    }

    /**
     * Overridable colour that BackgroundFlashListener flashes onto the root view.
     */
    protected int getPrimaryColor() {
        return getResources().getColor(R.color.primaryViolet);
    }

    /**
     * Colour filter for every layer of the boost animation. It can be overridden separately from
     * getPrimaryColor, though both default to primaryViolet.
     */
    protected SimpleColorFilter createAccentLottieColor() {
        return new SimpleColorFilter(getResources().getColor(R.color.primaryViolet));
    }

    /**
     * Each repository accessor asks the RepositoryProvider singleton on every call and passes the
     * current context, which is null while the fragment is detached.
     */
    public PodcastRepository getSettingsRepository() {
        return RepositoryProvider.getInstance().podcastRepository(getContext());
    }

    public EpisodeRepository getEpisodeRepository() {
        return RepositoryProvider.getInstance().episodeRepository(getContext());
    }

    public DownloadRepository getDownloadRepository() {
        return RepositoryProvider.getInstance().downloadRepository(getContext());
    }

    /**
     * Gives match-parent params for FrameLayout and RelativeLayout roots only. It returns null for
     * any other root, and showBoostAnimation then keeps the params the inflater created against
     * rootView.
     */
    protected ViewGroup.LayoutParams createOverlayLayoutParams(ViewGroup rootView) {
        if (rootView instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (rootView instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return null;
    }

    /**
     * Each button dismisses the dialog before calling onDone. Dismissing by back press or an
     * outside tap calls neither callback. requireContext throws when the fragment is detached.
     */
    public void showConfirmDialog(String title, String message, Drawable icon, String confirmText, String cancelText, DialogCallback onDone) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(requireContext());
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setIcon(icon);
        alertBuilder.setPositiveButton(confirmText, (dialogInterface, which) -> {
            dialogInterface.dismiss();
            onDone.onConfirm();
        });
        alertBuilder.setNegativeButton(cancelText, (dialogInterface, which) -> {
            dialogInterface.dismiss();
            onDone.onCancel();
        });
        AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }

    public PlaybackRepository getPlaybackRepository() {
        return RepositoryProvider.getInstance().playbackRepository(getContext());
    }

    public PlayerRepository getPlayerRepository() {
        return RepositoryProvider.getInstance().playerRepository(getContext());
    }

    public FeedItemRepository getFeedRepository() {
        return RepositoryProvider.getInstance().feedItemRepository(getContext());
    }

    public FeedRepository getQueueRepository() {
        return RepositoryProvider.getInstance().feedRepository(getContext());
    }

    public SubscriptionRepository getSubscriptionRepository() {
        return RepositoryProvider.getInstance().subscriptionRepository(getContext());
    }

    public SearchRepository getSearchRepository() {
        return RepositoryProvider.getInstance().searchRepository(getContext());
    }

    public PreferencesHelper getPreferencesHelper() {
        return PreferencesHelper.getInstance(getContext());
    }

    public V4VPreferences getV4VPreferences() {
        return V4VPreferences.getInstance(getContext());
    }

    /**
     * Returns the first child of the activity's android.R.id.content frame, which is the root of
     * the activity's own layout, or null when that frame has no children. The cast throws
     * ClassCastException if that child is not a ViewGroup.
     */
    protected ViewGroup getContentContainer() {
        View content = requireActivity().findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            ViewGroup contentViews = (ViewGroup) content;
            if (contentViews.getChildCount() == 0) {
                return null;
            }
            return (ViewGroup) contentViews.getChildAt(0);
        }
        return null;
    }

    /**
     * Both toast helpers do nothing when the fragment is detached.
     */
    public void showToastResource(int stringId, int duration) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Toast.makeText(context, stringId, duration).show();
    }

    public void showToast(String message, int duration) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, duration).show();
    }
}
