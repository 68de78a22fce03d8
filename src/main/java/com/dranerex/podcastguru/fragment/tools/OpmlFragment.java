/*
 * Screen that imports podcast subscriptions from an OPML document and exports them to a new one
 * through the system document picker. Button taps open the pickers registered in onCreate, and the
 * chosen Uri goes to OpmlViewModel, which does the work. The fragment watches the view model's
 * import and export status LiveData and switches between a progress panel and a result snackbar or
 * dialog. A Uri passed to newInstance is imported once, as soon as the view exists. While either
 * job is busy, both buttons are disabled, and a tap also returns early whenever isImporting or
 * isExporting reports true for that kind of job.
 */
package com.dranerex.podcastguru.fragment.tools;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.opml.ExportSuccessDialog;
import com.dranerex.podcastguru.opml.ImportSuccessDialog;

import java.util.Calendar;
import java.util.Locale;

import unnamed.Analytics;
import unnamed.MiniPlayerInsetProvider;
import unnamed.DebugLogger;
import unnamed.ExportStatus;
import unnamed.NullChecks;
import unnamed.OpmlRepository;
import unnamed.OpmlViewModel;
import unnamed.PodcastHelper;
import unnamed.MiniPlayerInsetListener;
import unnamed.SnackbarUtils;
import unnamed.Status;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Fragment where the user can import / export OPML files.
 */
public class OpmlFragment extends Fragment implements MiniPlayerInsetListener {

    /**
     * Assigned only in initViewModel, which onViewCreated calls, so it is null until the view
     * exists; the click handlers and the startup import all go through it.
     */
    public OpmlViewModel mViewModel;

    /**
     * The import launcher opens an existing document chosen by MIME filter, and the export
     * launcher creates a new document under a suggested name.
     */
    public ActivityResultLauncher<String[]> mImportLauncher;
    public ActivityResultLauncher<String> mExportLauncher;

    public View mRootView;
    public View mProgressLayout;
    public TextView mProgressTitle;

    public View mImportButton;
    public View mExportButton;
    public CheckBox mMarkCompletedCheckbox;

    /**
     * The Uri is kept in the arguments under "file_uri_for_import"; onViewCreated picks it up,
     * removes the key and imports the file.
     */
    public static OpmlFragment newInstance(Uri uri) {
        OpmlFragment fragment = new OpmlFragment();
        Bundle args = new Bundle();
        args.putParcelable("file_uri_for_import", uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AndroidX requires result launchers to be registered before the fragment is created, so
        // they are set up here rather than in the click handlers. Each callback receives the
        // chosen Uri, or null if the user backs out of the picker.
        mImportLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                this::handleSelectResult);

        mExportLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument(),
                this::handleExportResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Enables onPrepareOptionsMenu, which hides the host's search item on this screen.
        setHasOptionsMenu(true);
        View fragmentView = inflater.inflate(R.layout.fragment_opml,
                container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. bindViews must run first because the inset padding and importFromUri
        // read the bound views, and initViewModel must run before importFromUri uses mViewModel.
        bindViews(view);
        initViewModel();
        // Applies the host activity's bottom inset, or 0 if the host is not a MiniPlayerInsetProvider, as bottom
        // padding.
        onMiniPlayerInsetChanged(getTopInset());
        // The Uri is taken out of the arguments, so a view created again does not import the
        // same file again.
        if (getArguments() != null) {
            Uri uri = getArguments().getParcelable("file_uri_for_import");
            if (uri != null) {
                getArguments().remove("file_uri_for_import");
                importFromUri(uri);
            }
        }
    }

    public final void initViewModel() {
        OpmlRepository repo = OpmlRepository.create(getContext());
        mViewModel = new ViewModelProvider(this,
                new OpmlViewModel.Factory(repo)).get(OpmlViewModel.class);
        observeViewModel();
    }

    public final void observeViewModel() {
        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and are added again for a new view. Each ignores the value it receives and re-reads both
        // statuses in updateUiFromStatus.
        mViewModel.getExportStatus().observe(getViewLifecycleOwner(),
                exportStatus -> updateUiFromStatus());
        mViewModel.getImportStatus().observe(getViewLifecycleOwner(),
                importStatus -> updateUiFromStatus());
    }

    @Override
    public void onMiniPlayerInsetChanged(int position) {
        // Only the bottom padding is set, so content moves up by the mini player's height and the
        // other three sides are reset to 0.
        mRootView.setPadding(0, 0, 0, position);
    }

    /**
     * The click listeners are attached here, and they depend on mViewModel, which initViewModel
     * sets right after this call in onViewCreated.
     */
    public final void bindViews(View fragmentView) {
        mRootView = fragmentView.findViewById(R.id.opml_root);
        mProgressLayout = fragmentView.findViewById(R.id.progress_layout);
        mProgressTitle = fragmentView.findViewById(R.id.progress_title);
        mExportButton = fragmentView.findViewById(R.id.opml_export_button);
        mExportButton.setOnClickListener(v -> startExport());
        mImportButton = fragmentView.findViewById(R.id.opml_import_button);
        mImportButton.setOnClickListener(v -> startImport());
        mMarkCompletedCheckbox = fragmentView.findViewById(R.id.mark_completed_checkbox);
    }

    /**
     * Shows the shared progress panel titled for the running job; hideProgress removes it from the
     * layout with GONE.
     */
    public final void showProgress(int infoResId) {
        mProgressTitle.setText(infoResId);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * The resource-id and String variants differ only in how the text is given; both build a long
     * snackbar from the root view.
     */
    public final void showSnackbarResId(int messageResId) {
        Snackbar bar = Snackbar.make(mRootView, messageResId,
                Snackbar.LENGTH_LONG);
        SnackbarUtils.show(bar, 0, getTopInset());
    }

    public final void showSnackbarMessage(String message) {
        Snackbar bar = Snackbar.make(mRootView, message,
                Snackbar.LENGTH_LONG);
        SnackbarUtils.show(bar, 0, getTopInset());
    }

    /**
     * The %1$ prefix makes every conversion read the same Calendar argument. tY gives the
     * four-digit year, tm and td the zero-padded month and day, and tT the 24-hour time as
     * hours:minutes:seconds. Names therefore sort by time, and two exports get the same name only
     * within the same second.
     */
    public final String buildExportFileName() {
        return String.format(Locale.getDefault(), "podcast-guru-export-" +
                "%1$tY-%1$tm-%1$td-%1$tT.opml", Calendar.getInstance());
    }

    public final void launchFilePicker() {
        try {
            mImportLauncher.launch(new String[] { "*/*" });
        } catch (Exception ex) {
            DebugLogger.error("PodcastGuru", "Error selecting file for OMPL import!", ex);
            Toast.makeText(getContext(),
                    R.string.opml_could_not_open_file_manager, Toast.LENGTH_SHORT).show();
        }
    }

    public final void startExport() {
        // Returns early while the view model reports an export in progress; the disabled buttons
        // already block taps during either job.
        if (mViewModel.isExporting()) {
            return;
        }

        try {
            // The name from buildExportFileName is only a suggestion the user can edit in the
            // picker; the created document's Uri arrives in handleExportResult.
            mExportLauncher.launch(buildExportFileName());
        }
        catch (ActivityNotFoundException exc) {
            DebugLogger.error("PodcastGuru", "Error selecting file for OMPL export!", exc);
            Toast.makeText(getContext(),
                    R.string.opml_could_not_open_file_manager, Toast.LENGTH_SHORT).show();
        }
    }

    public final void startImport() {
        // Check if we already have an import in progress.
        if (mViewModel.isImporting()) {
            return;
        }
        launchFilePicker();
    }

    public final void importFromUri(Uri uri) {
        // Check if we already have an import in progress.
        if (mViewModel.isImporting()) {
            return;
        }
        // The checkbox state is read at this moment, so a startup import from newInstance uses the
        // checkbox's initial layout state.
        mViewModel.startImport(uri.toString(), mMarkCompletedCheckbox.isChecked());
    }

    /**
     * A null Uri means the picker was dismissed without a choice, so no import starts.
     */
    private void handleSelectResult(Uri selectedUri) {
        if (selectedUri != null) {
            importFromUri(selectedUri);
        }
    }

    /**
     * Same null handling as on the import side; the export itself runs in the view model.
     */
    private void handleExportResult(Uri selectedUri) {
        if (selectedUri != null) {
            mViewModel.exportToUri(selectedUri);
        }
    }

    private void updateUiFromStatus() {
        // Both statuses are read fresh, whichever LiveData fired. If both hold a value the update
        // is skipped entirely, and if neither does, the screen does not change.
        Status importStatus = mViewModel.getImportStatus().getValue();
        ExportStatus exportStatus = mViewModel.getExportStatus().getValue();
        if (importStatus != null && exportStatus != null) {
            DebugLogger.warn("PodcastGuru", "import status and export status set at the same time, cancelling update ui");
            return;
        }
        if (importStatus != null) {
            handleImportStatus(importStatus);
        } else if (exportStatus != null) {
            handleExportStatus(exportStatus);
        }
    }

    public final void handleImportStatus(Status importStatus) {
        NullChecks.check(getContext());

        // While busy, both buttons are disabled so neither job can start; every other status ends
        // the busy state below.
        if (importStatus instanceof Status.Busy) {
            showProgress(R.string.opml_import_title);
            mImportButton.setEnabled(false);
            mExportButton.setEnabled(false);
            return;
        }

        hideProgress();
        mImportButton.setEnabled(true);
        mExportButton.setEnabled(true);
        // The finished status is cleared before the outcome is reported. updateUiFromStatus skips
        // everything while both statuses are non-null, so a finished import status left in place
        // would block a later export's UI updates.
        mViewModel.clearImportStatus();

        // A Status.Idle that reaches this point is treated as a failed import.
        if (importStatus instanceof Status.Idle) {
            showSnackbarResId(R.string.opml_import_error);
            return;
        }

        if (importStatus instanceof Status.Code) {
            // The Code value is the number of imported podcasts. For example, 0 shows the
            // empty-import snackbar, while 12 opens the success dialog with 12.
            int podcastCount = ((Status.Code) importStatus).code;

            if (podcastCount == 0) {
                showSnackbarResId(R.string.opml_import_success_empty);
                return;
            }

            showImportSuccessDialog(podcastCount);
        } else {
            // Any other Status subclass crashes here rather than leaving the buttons and progress
            // panel in an unknown state.
            throw new IllegalStateException("invalid status");
        }
    }

    public final void handleExportStatus(ExportStatus exportStatus) {
        // Mirrors handleImportStatus: Busy disables both buttons. Any final status hides progress,
        // re-enables the buttons and clears the export status before reporting NoPodcasts, Error
        // or Success.
        if (exportStatus instanceof ExportStatus.Busy) {
            showProgress(R.string.opml_export_title);
            mImportButton.setEnabled(false);
            mExportButton.setEnabled(false);
            return;
        }

        hideProgress();
        mImportButton.setEnabled(true);
        mExportButton.setEnabled(true);
        mViewModel.clearExportStatus();

        if (exportStatus instanceof ExportStatus.NoPodcasts) {
            showSnackbarResId(R.string.opml_no_subscribed_podcasts);
            return;
        }

        if (exportStatus instanceof ExportStatus.Error) {
            String message = getString(R.string.opml_export_error);
            showSnackbarMessage(message);
            return;
        }

        if (exportStatus instanceof ExportStatus.Success) {
            showExportSuccessDialog();
            return;
        }

        throw new IllegalStateException("invalid status");
    }

    private void showExportSuccessDialog() {
        // Both success dialogs are shown through the parent fragment manager without a tag.
        ExportSuccessDialog.newInstance().show(getParentFragmentManager(), null);
    }

    private void showImportSuccessDialog(int podcastCount) {
        ImportSuccessDialog.newInstance(podcastCount).show(getParentFragmentManager(), null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The search item belongs to the host's menu and may be absent, hence the null check.
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
    }

    /**
     * Returns the host activity's bottom inset when it is a MiniPlayerInsetProvider, otherwise 0.
     */
    public int getTopInset() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MiniPlayerInsetProvider) {
            return ((MiniPlayerInsetProvider) activity).getMiniPlayerInset();
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreenView(getContext(), "Opml");
        // Raises the action bar to the toolbar elevation while this screen is resumed; onPause
        // sets it back to 0. Both calls cast the host to AppCompatActivity.
        PodcastHelper.setActionBarElevation((AppCompatActivity) getActivity(), getResources().getDimensionPixelSize(R.dimen.pg_toolbar_elevation));
    }

    @Override
    public void onPause() {
        super.onPause();
        PodcastHelper.setActionBarElevation((AppCompatActivity) getActivity(),
                0);
    }
}
