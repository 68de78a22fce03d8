/*
 * Builds the about screen. It shows the app version, a device id, the Firebase user id and an
 * order id when one exists; the ids are copied to the clipboard on tap. Release notes are read
 * from a raw resource through AsyncLoader and rendered as HTML. Ten taps on the root layout flip a
 * settings value. Bottom padding follows the mini-player inset, both when the view is created and
 * whenever onMiniPlayerInsetChanged is called.
 */
package com.dranerex.podcastguru.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.fragment.base.BaseFragment;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import unnamed.AndroidUtils;
import unnamed.AsyncLoader;
import unnamed.AsyncResultHandler;
import unnamed.BillingManager;
import unnamed.MiniPlayerInsetProvider;
import unnamed.DebugLogger;
import unnamed.Analytics;
import unnamed.PodcastHelper;
import unnamed.PodcastSettings;
import unnamed.MiniPlayerInsetListener;
import unnamed.SnackbarUtils;

public class AboutFragment extends BaseFragment implements MiniPlayerInsetListener {

    /**
     * Kept because later inset changes pad it and the snackbars anchor to it.
     */
    public View rootView;
    public TextView tvReleaseNotes;
    /**
     * Counts taps on the root layout; it resets only at the tenth tap, so every tenth tap takes
     * effect.
     */
    public int tapCount;

    /**
     * Only activities that implement MiniPlayerInsetProvider supply an inset. Otherwise the padding is 0.
     */
    public int getBottomPadding() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        } else {
            return 0;
        }
    }

    /**
     * Reading happens in the AsyncLoader callable, and AsyncResultHandler, bound to this fragment,
     * delivers the string to the lambda that fills the text view.
     */
    public final void loadReleaseNotes() {
        AsyncLoader.<String>execute("", requireContext(), () -> {
            try (InputStream is = requireContext().getResources().openRawResource(R.raw.rnotes)) {
                // List tags become line breaks with bullets, so "<li>Fixed X</li>" turns into
                // "<br>• Fixed X". On a read error the empty string leaves the notes blank.
                return IOUtils.toString(is)
                        .replaceAll("<ul>", "")
                        .replaceAll("</ul>", "")
                        .replaceAll("<li>", "<br>\u2022 ")
                        .replaceAll("</li>", "");
            } catch (IOException e) {
                DebugLogger.error("PodcastGuru", "Error opening release notes file", e);
                return "";
            }
        }).execute(new AsyncResultHandler<>(this, (releaseNotes) -> {
            // Compact mode with separate-line paragraphs keeps the converted list free of extra
            // blank lines.
            Spanned spanned = Html.fromHtml(releaseNotes, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_MODE_COMPACT);
            tvReleaseNotes.setText(spanned);
        }), null);
    }

    /**
     * On each tenth tap, setRefreshing receives false if isFirstRun() returns true and true
     * otherwise, with the matching toast.
     */
    public final void setupDebugToggle(View rootLayout) {
        PodcastSettings podcastSettings = getUserSettings();
        // Disables the click sound for the taps that count toward the ten.
        rootLayout.setSoundEffectsEnabled(false);
        // Ten taps on the layout toggle debug mode
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                tapCount++;
                if (tapCount != 10) {
                    return;
                }

                boolean newValue;
                if (podcastSettings.isFirstRun()) {
                    newValue = false;
                    Toast.makeText(getContext(), getString(R.string.debug_mode_disable),
                            Toast.LENGTH_LONG).show();
                } else {
                    newValue = true;
                    Toast.makeText(getContext(), getString(R.string.debug_mode_enable),
                            Toast.LENGTH_LONG).show();
                }
                podcastSettings.setRefreshing(newValue);
                // Forces onPrepareOptionsMenu to run again so the menu reflects the new value.
                requireActivity().invalidateOptionsMenu();
                tapCount = 0;
            }
        });
    }

    @Override
    public void onMiniPlayerInsetChanged(int bottom) {
        // Only the bottom inset is applied; the other sides are reset to 0.
        rootView.setPadding(0, 0, 0, bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // Required for onPrepareOptionsMenu below to be called for this fragment.
        setHasOptionsMenu(true);

        tvReleaseNotes = rootView.findViewById(R.id.release_notes);

        TextView tvVersionString = rootView.findViewById(R.id.version_string);
        TextView tvUserId = rootView.findViewById(R.id.user_id);
        TextView tvFirebaseId = rootView.findViewById(R.id.firebase_id);
        // Any exception here is logged and skips the rest of the block, for example the
        // NullPointerException when FirebaseAuth has no current user. The debug toggle, padding
        // and release notes are still set up after the catch.
        try {
            Context ctx = requireContext();
            tvVersionString.setText(AndroidUtils.getAppVersionName(ctx));

            String deviceId = "ID: " + PodcastHelper.getDeviceId(ctx);
            String fireBaseId = "UID: " + FirebaseAuth.getInstance().getCurrentUser().getUid();

            tvFirebaseId.setText(fireBaseId);

            String orderId = BillingManager.getInstance(ctx).getVipSource();

            // The order id line is added only when getVipSource returns a non-empty value.
            if (!TextUtils.isEmpty(orderId)) {
                tvUserId.setText(deviceId + "\nORDER ID: " + orderId);
            } else {
                tvUserId.setText(deviceId);
            }

            tvUserId.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the raw device id, without the "ID: " prefix or the order id.
                ClipData clip = ClipData.newPlainText("ID", PodcastHelper.getDeviceId(ctx));
                clipboard.setPrimaryClip(clip);
                // The inset is passed as the bottom offset, placing the snackbar clear of the mini
                // player.
                SnackbarUtils.show(Snackbar.make(rootView, R.string.id_to_clipboard, Snackbar.LENGTH_SHORT),
                        0, AboutFragment.this.getBottomPadding());
            });

            tvFirebaseId.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                // Unlike the device id, this copy keeps the "UID: " prefix, since fireBaseId
                // includes it.
                ClipData clip = ClipData.newPlainText("UID", fireBaseId);
                clipboard.setPrimaryClip(clip);
                SnackbarUtils.show(Snackbar.make(rootView, R.string.uid_clipboard, Snackbar.LENGTH_SHORT),
                        0, AboutFragment.this.getBottomPadding());
            });

        } catch (Exception e) {
            DebugLogger.error("PodcastGuru", "Error setting values", e);
        }
        setupDebugToggle(rootView.findViewById(R.id.root_layout));
        // Applies the current inset at once, because the listener callback only covers later
        // changes.
        onMiniPlayerInsetChanged(getBottomPadding());
        loadReleaseNotes();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Elevation is removed when leaving this screen, and onResume restores the toolbar
        // elevation dimension.
        PodcastHelper.setActionBarElevation((AppCompatActivity) getActivity(), 0.0F);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The search item is hidden on this screen when the menu contains one.
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "AboutFragment");
        PodcastHelper.setActionBarElevation((AppCompatActivity) getActivity(),
                getResources().getDimensionPixelSize(R.dimen.pg_toolbar_elevation));
    }

}
