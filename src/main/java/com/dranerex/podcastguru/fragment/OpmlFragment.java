/*
 * Screen that exports subscriptions to an OPML file and imports them from one. Button taps, and an
 * optional URI passed at creation, go through activity-result launchers registered in onCreate and
 * reach OpmlViewModel. The view model's two status LiveData streams drive updateUi. While either
 * job is in progress it shows a spinner and disables both buttons; once the job finishes it clears
 * that status and reports the outcome by snackbar or dialog. Before a job starts, the fragment
 * checks that no job of the same kind is already running, and only one of the two statuses is
 * expected to be set at a time.
 */
package com.dranerex.podcastguru.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.dranerex.podcastguru.R;
import com.dranerex.podcastguru.opml.ExportSuccessDialog;
import com.dranerex.podcastguru.opml.ImportSuccessDialog;

import common.AppLog;
import contracts.CreateDocumentContract;
import contracts.OpenDocumentContract;
import host.NavigationHost;
import insets.BottomInsetListener;
import opmlstate.ExportStatus;
import opmlstate.ImportStatus;
import opmlstate.OpmlManager;
import opmlstate.OpmlViewModel;
import util.DialogUtils;
import util.ImportNotifier;
import util.ScreenTracker;
import util.SnackbarUtils;
import util.UiUtils;

import java.util.Calendar;
import java.util.Locale;

public class OpmlFragment extends Fragment implements BottomInsetListener {
    /**
     * Registered in onCreate because result launchers must be registered before the fragment is
     * started. It opens a document picker, and the chosen URI goes to onFilePicked.
     */
    private ActivityResultLauncher filePickerLauncher;
    private ActivityResultLauncher exportLauncher;
    private View opmlRoot;
    private View exportLoading;
    private View importLoading;
    private View exportButton;
    private View importButton;
    /**
     * Scoped to this fragment through ViewModelProvider, so it and its job statuses survive
     * configuration changes. It is only assigned in onViewCreated, so nothing may use it before
     * the view exists.
     */
    private OpmlViewModel viewModel;

    /**
     * The URI may be null; a non-null one starts an import as soon as the view is created.
     */
    public static OpmlFragment newInstance(@Nullable Uri fileUriForImport) {
        OpmlFragment fragment = new OpmlFragment();
        Bundle args = new Bundle();
        args.putParcelable("file_uri_for_import", fileUriForImport);
        fragment.setArguments(args);
        return fragment;
    }

    private String buildExportFileName() {
        // All four conversions read the same Calendar argument, which gives a name shaped like
        // podcast-guru-export-YYYY-MM-DD-HH:MM:SS.opml; tT is the 24-hour time with colons.
        return String.format(Locale.getDefault(), "podcast-guru-export-%1$tY-%1$tm-%1$td-%1$tT.opml", Calendar.getInstance());
    }

    private void setupViewModel() {
        // The factory hands the view model the shared OpmlManager instance; this runs from
        // onViewCreated, so the fragment is attached and has a context.
        viewModel = new ViewModelProvider(this, new OpmlViewModel.Factory(OpmlManager.getInstance(getContext()))).get(OpmlViewModel.class);
        observeViewModel();
    }

    private void observeViewModel() {
        // Observing with the view lifecycle owner detaches these observers when the view is
        // destroyed. LiveData delivers the current value to a new observer, so a recreated view
        // gets the state of a job that is still in progress.
        viewModel.getExportStatus().observe(getViewLifecycleOwner(), this::onExportStatusChanged);
        viewModel.getImportStatus().observe(getViewLifecycleOwner(), this::onImportStatusChanged);
    }

    private void bindViews(View view) {
        opmlRoot = view.findViewById(R.id.opml_root);
        exportLoading = view.findViewById(R.id.opml_export_loading);
        exportButton = view.findViewById(R.id.opml_export_button);
        exportButton.setOnClickListener(this::onExportClicked);
        importLoading = view.findViewById(R.id.opml_import_loading);
        importButton = view.findViewById(R.id.opml_import_button);
        importButton.setOnClickListener(this::onImportClicked);
    }

    /**
     * Both handlers ignore the emitted value and re-read both statuses in updateUi, because the
     * screen state depends on the pair.
     */
    private void onExportStatusChanged(ExportStatus exportStatus) {
        updateUi();
    }

    private void onImportStatusChanged(ImportStatus importStatus) {
        updateUi();
    }

    private void onExportClicked(@NonNull View exportButton) {
        launchExport();
    }

    private void onImportClicked(@NonNull View view) {
        requestImport();
    }

    /**
     * A null URI means the picker returned no file, and nothing happens.
     */
    private void onFilePicked(@Nullable Uri fileUri) {
        if (fileUri != null) {
            importFromUri(fileUri);
        }
    }

    /**
     * Receives the URI of the document the user chose to create; null means no document was
     * chosen, and no export starts.
     */
    private void startExport(@Nullable Uri uri) {
        if (uri != null) {
            viewModel.export(uri);
        }
    }

    private void showSnackbar(@StringRes final int feedbackId) {
        // Both snackbar helpers pass the current navigation height to SnackbarUtils.show; that
        // height is 0 when the host is not a NavigationHost.
        SnackbarUtils.show(Snackbar.make(opmlRoot, feedbackId, Snackbar.LENGTH_LONG), 0, getNavHeight());
    }

    private void showSnackbarText(@NonNull final String feedbackText) {
        SnackbarUtils.show(Snackbar.make(opmlRoot, feedbackText, Snackbar.LENGTH_LONG), 0, getNavHeight());
    }

    private void launchExport() {
        // Guards against a second export while one runs, without depending on the buttons having
        // been disabled yet.
        if (viewModel.isExportRunning()) {
            return;
        }
        // The generated file name is the launcher's input, and the resulting URI arrives in
        // startExport.
        exportLauncher.launch(buildExportFileName());
    }

    private void requestImport() {
        if (viewModel.isImportRunning()) {
            return;
        }
        launchFilePicker();
    }

    private void importFromUri(Uri uri) {
        // Checked here as well because onViewCreated calls this method directly, not only through
        // requestImport. The view model receives the URI as a string.
        if (!viewModel.isImportRunning()) {
            viewModel.importFile(uri.toString());
        }
    }

    private void updateUi() {
        // A null status means no job of that kind is currently being reported.
        final ImportStatus importStatus = viewModel.getImportStatus().getValue();
        final ExportStatus exportStatus = viewModel.getExportStatus().getValue();
        // Having both statuses set is treated as inconsistent: it is logged, and the views are
        // left as they are.
        if (importStatus != null && exportStatus != null) {
            AppLog.warn("PodcastGuru", "import status and export status set at the same time, cancelling update ui");
            return;
        }
        // With the guard above, at most one of these branches can run.
        if (importStatus != null) {
            showImportState(importStatus);
        } else if (exportStatus != null) {
            showExportState(exportStatus);
        }
    }

    private void showExportState(@NonNull final ExportStatus exportStatus) {
        // The other job's spinner is hidden, so only one spinner is ever visible.
        importLoading.setVisibility(View.GONE);
        // While the job is in progress both buttons are disabled, so neither kind of job can be
        // started from the screen.
        if (exportStatus instanceof ExportStatus.InProgress) {
            exportLoading.setVisibility(View.VISIBLE);
            importButton.setEnabled(false);
            exportButton.setEnabled(false);
        } else {
            exportLoading.setVisibility(View.GONE);
            importButton.setEnabled(true);
            exportButton.setEnabled(true);
            // The finished status is cleared before feedback is shown, so the outcome is consumed
            // here once rather than left in place for a later delivery.
            viewModel.clearExportStatus();
            if (exportStatus instanceof ExportStatus.NoSubscriptions) {
                showSnackbar(R.string.opml_no_subscribed_podcasts);
            } else if (exportStatus instanceof ExportStatus.Failed) {
                showSnackbarText(getString(R.string.opml_export_error));
            } else if (exportStatus instanceof ExportStatus.Succeeded) {
                DialogUtils.showDialog(getActivity(), ExportSuccessDialog.newInstance());
            } else {
                // An ExportStatus subtype not handled above fails loudly instead of being silently
                // ignored.
                throw new IllegalStateException("invalid status");
            }
        }
    }

    private void showImportState(@NonNull final ImportStatus importStatus) {
        // ImportNotifier is told about every import status change, including the in-progress one.
        ImportNotifier.onImportStatusChanged(getContext());
        exportLoading.setVisibility(View.GONE);
        if (importStatus instanceof ImportStatus.InProgress) {
            importLoading.setVisibility(View.VISIBLE);
            importButton.setEnabled(false);
            exportButton.setEnabled(false);
        } else {
            importLoading.setVisibility(View.GONE);
            importButton.setEnabled(true);
            exportButton.setEnabled(true);
            viewModel.clearImportStatus();
            if (importStatus instanceof ImportStatus.Failed) {
                showSnackbar(R.string.opml_import_error);
            } else if (importStatus instanceof ImportStatus.Succeeded) {
                // importedCount decides the feedback. For example, 0 gives the empty-import
                // snackbar, and 12 opens the success dialog with 12.
                final int subscribed = ((ImportStatus.Succeeded) importStatus).importedCount;
                if (subscribed == 0) {
                    showSnackbar(R.string.opml_import_success_empty);
                } else {
                    DialogUtils.showDialog(getActivity(), ImportSuccessDialog.newInstance(subscribed));
                }
            } else {
                throw new IllegalStateException("invalid status");
            }
        }
    }

    private void launchFilePicker() {
        try {
            // The wildcard type lets the picker offer every file. If the launch throws, for
            // example because no app can handle the request, the error is logged and a toast is
            // shown instead of crashing.
            filePickerLauncher.launch(new String[]{"*/*"});
        } catch (Exception e) {
            AppLog.error("PodcastGuru", "Error selecting file for OMPL import!", e);
            Toast.makeText(getContext(), R.string.opml_could_not_open_file_manager, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void applyBottomInset(int height) {
        // Only bottom padding is applied; the root's other padding is set to zero.
        opmlRoot.setPadding(0, 0, 0, height);
    }

    public int getNavHeight() {
        // Returns 0 when the fragment is detached or when the host activity does not implement
        // NavigationHost.
        final FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof NavigationHost) {
            return ((NavigationHost) fragmentActivity).getNavigationHeight();
        } else {
            return 0;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePickerLauncher = registerForActivityResult(new OpenDocumentContract(), this::onFilePicked);
        exportLauncher = registerForActivityResult(new CreateDocumentContract(), this::startExport);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required so that onPrepareOptionsMenu is called and can hide the search item.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_opml, container, false);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Toolbar elevation is removed while the screen is paused and restored in onResume.
        UiUtils.setToolbarElevation((AppCompatActivity) getActivity(), 0);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is tracked on every resume, not only when it is first created.
        ScreenTracker.trackScreen(getContext(), "Opml");
        UiUtils.setToolbarElevation((AppCompatActivity) getActivity(), getResources().getDimensionPixelSize(R.dimen.pg_toolbar_elevation));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupViewModel();
        // The inset is applied here from the current navigation height; applyBottomInset is also
        // this fragment's BottomInsetListener callback.
        applyBottomInset(getNavHeight());
        // The start-up import runs after setupViewModel, because importFromUri needs the view
        // model.
        if (getArguments() != null) {
            final Uri startImportUri = getArguments().getParcelable("file_uri_for_import");
            if (startImportUri != null) {
                importFromUri(startImportUri);
                // A recreated fragment gets its arguments back, so removing the URI stops the same
                // file from being imported twice.
                getArguments().remove("file_uri_for_import");
            }
        }
    }
}
