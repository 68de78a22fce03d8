/*
 * Holds the OPML import and export state as LiveData for the screen to observe. Each start method
 * sets Busy at once and runs the repository call as an AsyncLoader task. The task's callbacks then
 * replace Busy with a result or error status. Export reports NoPodcasts for a count of zero,
 * Success otherwise and Error on failure. The clear methods reset a status to null.
 */
package unnamed;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Runs OPML imports and exports for OpmlFragment. Import results: Busy while running, Code with
 * the number of podcasts subscribed, Idle on failure.
 */
public class OpmlViewModel extends ViewModel {
    public final OpmlRepository repository;
    public final MutableLiveData<Status> importStatus = new MutableLiveData<>();
    public final MutableLiveData<ExportStatus> exportStatus = new MutableLiveData<>();

    public OpmlViewModel(OpmlRepository repository) {
        this.repository = repository;
    }

    public static class Factory implements ViewModelProvider.Factory {
        public final OpmlRepository repository;

        public Factory(OpmlRepository repository) {
            this.repository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // The requested class is ignored, and the factory always builds an OpmlViewModel, so
            // it suits only that class.
            return (T) new OpmlViewModel(repository);
        }
    }

    public LiveData<Status> getImportStatus() {
        return importStatus;
    }

    public LiveData<ExportStatus> getExportStatus() {
        return exportStatus;
    }

    public boolean isImporting() {
        // True only while Busy is the current value; null, Code and Idle all read as not
        // importing.
        return importStatus.getValue() instanceof Status.Busy;
    }

    public boolean isExporting() {
        return exportStatus.getValue() instanceof ExportStatus.Busy;
    }

    public void startImport(String uri, boolean markCompleted) {
        // LiveData.setValue must run on the main thread, so startImport must be called from it.
        importStatus.setValue(new Status.Busy());
        AsyncLoader.execute("opml_import", repository.context, () -> repository.importOpml(uri, markCompleted))
                .execute(count -> importStatus.setValue(new Status.Code(count)), error -> {
                    DebugLogger.error("PodcastGuru", "OPML import failed", (Throwable) error);
                    importStatus.setValue(new Status.Idle());
                });
    }

    public void exportToUri(Uri uri) {
        exportStatus.setValue(new ExportStatus.Busy());
        AsyncLoader.execute("opml_export", repository.context, () -> repository.exportOpml(uri))
                .execute(count -> exportStatus.setValue(count == 0 ? new ExportStatus.NoPodcasts() : new ExportStatus.Success()), error -> {
                    DebugLogger.error("PodcastGuru", "OPML export failed", (Throwable) error);
                    exportStatus.setValue(new ExportStatus.Error());
                });
    }

    /**
     * Setting null leaves isImporting false and gives observers a null status.
     */
    public void clearImportStatus() {
        importStatus.setValue(null);
    }

    public void clearExportStatus() {
        exportStatus.setValue(null);
    }
}
