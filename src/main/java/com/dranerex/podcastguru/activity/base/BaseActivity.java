/*
 * Shared base for the app's activities. onCreate inflates the subclass layout from getLayoutResId,
 * shows the first-run helper when settings flag a first run, routes volume keys to the music
 * stream, inflates an optional cast mini-controller stub, and records screen size in dp plus the
 * time zone through BelmetorHelper. The options menu wires up the Cast button. On API 37 and above
 * without local-network permission, the button's click is redirected into a permission request
 * whose result either opens the route dialog or offers a settings snackbar. Notification
 * permission uses the same launcher pattern, and resumed tracks whether the activity is in the
 * foreground.
 */
package com.dranerex.podcastguru.activity.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.material.snackbar.Snackbar;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.cast.PgMediaRouteActionProvider;

import java.util.TimeZone;

import unnamed.ActivityCancellationFlag;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.AppComponents;
import unnamed.AudioRepository;
import unnamed.BillingManager;
import unnamed.Cancelable;
import unnamed.DebugLogger;
import unnamed.FirstRunHelper;
import unnamed.BelmetorHelper;
import androidx.core.view.MenuItemCompat;
import unnamed.NotificationChannelHelper;
import unnamed.PodcastSettings;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set only when onCreateOptionsMenu intercepts the Cast button for the local-network
     * permission; it stays null otherwise, which the permission result checks.
     */
    public PgMediaRouteActionProvider mediaRouteProvider;
    /**
     * True between onResume and onPause.
     */
    public boolean resumed = false;

    /**
     * Launchers are registered in field initializers because registerForActivityResult must be
     * called before the activity reaches the started state.
     */
    public final ActivityResultLauncher<String> localNetworkPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                DebugLogger.debug("PodcastGuru", "askLocalNetworkAccessPermission granted=" + granted);
                // On grant, turns the provider's dialog back on and removes the interception
                // listener, so later clicks open the route dialog directly; it then opens the
                // dialog for the click that triggered the request.
                if (granted) {
                    if (mediaRouteProvider != null) {
                        mediaRouteProvider.setCanShowDialog(true);
                        mediaRouteProvider.setMediaRouteButtonClickListener(null);
                        mediaRouteProvider.showDialog();
                    }
                } else {
                    // On denial, the snackbar's action opens this app's system settings page,
                    // where the permission can be granted by hand.
                    showSettingsSnackbar(R.string.cast_requires_local_network);
                }
            });
    public final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                DebugLogger.debug("PodcastGuru", "askNotificationsPermission granted=" + granted);
                if (granted) {
                    // Channels are registered only after the user grants permission to post
                    // notifications.
                    NotificationChannelHelper.registerChannels(this);
                } else {
                    Toast toast = Toast.makeText(
                            this,
                            R.string.new_episode_notifications_are_disabled,
                            Toast.LENGTH_LONG);
                    toast.show();
                    // Turning the setting off makes requestNotificationPermission return early
                    // from now on, so the user is not prompted again.
                    getPrefs().setNotificationsEnabled(false);
                }
            });

    /**
     * Prompts only on API 33 and above, only while the app's notification setting is on, and only
     * if the permission is not already granted.
     */
    public void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || !getPrefs().isNotificationsEnabled()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    public AudioRepository getPlaybackService() {
        return AudioRepository.getInstance(this);
    }

    /**
     * Returns a new cancellation flag bound to this activity on each call.
     */
    public Cancelable createPlayerListener() {
        return new ActivityCancellationFlag(this);
    }

    public PodcastSettings getPrefs() {
        return AppComponents.getInstance().getPodcastSettings(this);
    }

    public abstract int getLayoutResId();

    /**
     * Requested by its raw string name rather than a Manifest constant; the intercepted Cast
     * button click set up in onCreateOptionsMenu calls this.
     */
    public final void requestLocalNetworkPermission() {
        localNetworkPermissionLauncher.launch("android.permission.ACCESS_LOCAL_NETWORK");
    }

    public void showSettingsSnackbar(@StringRes int stringResId) {
        final Snackbar snackbar = Snackbar.make(
                findViewById(android.R.id.content),
                stringResId,
                Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.appPrimaryColour));
        final View snackbarView = snackbar.getView();
        // Uses the Material snackbar's own text view id so the message can span up to four lines
        // at a larger size.
        final TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextSize(20.f);
        textView.setMaxLines(4);
        textView.setSingleLine(false);

        // Targets this app's own details page in system settings through a package: URI.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        snackbar.setAction(R.string.settings, view -> startActivity(intent));
        snackbar.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses supply the layout, and every later findViewById here and in subclasses
        // depends on it being set first.
        setContentView(getLayoutResId());

        PodcastSettings settings = AppComponents.getInstance().getPodcastSettings(this);
        if (settings.isFirstRun()) {
            FirstRunHelper helper = FirstRunHelper.getInstance(this);
            helper.show(BaseActivity.this);
        }

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The stub is optional, and layouts without castMiniController skip it; inflating replaces
        // the stub in the hierarchy.
        ViewStub stub = findViewById(R.id.castMiniController);
        if (stub != null) {
            stub.inflate();
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts pixels to dp, for example 2400 px at density 3.0 gives 800 dp.
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        BelmetorHelper.putPref("width_dp", Float.toString(dpWidth));
        BelmetorHelper.putPref("height_dp", Float.toString(dpHeight));
        // A failure while reading the default time zone is logged and does not stop activity
        // creation.
        try {
            BelmetorHelper.putPref("timezone", TimeZone.getDefault().getID());
        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Error setting timezone", e);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.options_activity_base, menu);
        // If Cast setup throws, the Cast item is hidden and the method returns early, skipping the
        // permission interception below.
        try {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                    menu,
                    R.id.media_route_menu_item);
        } catch (Exception e) {
            // If the cast button setup failed, make the Cast menu item invisible.
            MenuItem item = menu.findItem(R.id.media_route_menu_item);
            item.setVisible(false);
            return true;
        }

        // From API level 37, without local-network permission, the Cast button is made to ask for
        // that permission instead of opening its dialog.
        if (Build.VERSION.SDK_INT >= 37) {
            final boolean hasLocalNetworkPermission = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_LOCAL_NETWORK") == PackageManager.PERMISSION_GRANTED;
            if (!hasLocalNetworkPermission) {
                // The cast assumes the menu declares PgMediaRouteActionProvider for this item; a
                // null provider leaves the button unintercepted.
                mediaRouteProvider = (PgMediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item));
                if (mediaRouteProvider == null) {
                    DebugLogger.error("PodcastGuru", "Unable to set up Cast menu item callback: no actionProvider");
                    return true;
                }
                // Blocks the provider's own dialog so the click listener can request the
                // permission first; the launcher result restores both the dialog and the click
                // behaviour.
                mediaRouteProvider.setCanShowDialog(false);
                mediaRouteProvider.setMediaRouteButtonClickListener(v -> {
                    requestLocalNetworkPermission();
                });
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Asks the billing manager on every resume to refresh if its data is stale.
        BillingManager.getInstance(this).refreshIfStale();
    }
}
