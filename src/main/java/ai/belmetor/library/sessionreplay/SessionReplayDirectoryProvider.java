/*
 * Locates the session-replay folder under an app files directory and runs file work on it through
 * an OrderedExecutorService. The root is derived on demand from contextProvider and
 * filesDirProvider. The current span ID picks one entry under it, and every other entry counts as
 * an old span. The submit methods queue a FileOperation against the root, the current span or the
 * old spans and return its Future. The get methods submit a reporting task and block until it
 * finishes.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.internal.filestore.FileOperation;
import ai.belmetor.library.util.threading.OrderedExecutorService;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SessionReplayDirectoryProvider implements DirectoryExecutor {
    /**
     * Set only through assignCurrentSpanId, which SetSpanIdTask calls. Null means no current span:
     * resolveCurrentSpanDirectory then returns null and every entry counts as old.
     */
    private String currentSpanId;
    private final OrderedExecutorService executor;
    /**
     * Supplies the Context on each lookup; a null Context makes the session-replay root
     * unavailable.
     */
    private final Function0 contextProvider;
    /**
     * Maps that Context to the base folder that holds "session-replay"; a null result also makes
     * the root unavailable.
     */
    private final Function1 filesDirProvider;

    public static final void assignCurrentSpanId(SessionReplayDirectoryProvider sessionReplayDirectoryProvider, String spanId) {
        sessionReplayDirectoryProvider.currentSpanId = spanId;
    }

    /**
     * The root is derived again on each call, so a change in what the providers return takes
     * effect at once. The span folder is not checked or created here.
     */
    private final SessionReplayFilesDirectory resolveCurrentSpanDirectory() {
        String spanId = this.currentSpanId;
        SessionReplayFilesDirectory sessionReplayFilesDirectory = null;
        if (spanId != null) {
            File sessionReplayDirectory = getSessionReplayDirectory();
            if (sessionReplayDirectory != null) {
                sessionReplayFilesDirectory = new SessionReplayFilesDirectory(spanId, sessionReplayDirectory);
            }
        }
        return sessionReplayFilesDirectory;
    }

    /**
     * Filter for listOldSpanDirectories: keeps an entry only when Intrinsics.areEqual on its name and
     * currentSpanId is false.
     */
    private static final boolean isNotCurrentSpan(SessionReplayDirectoryProvider sessionReplayDirectoryProvider, File file) {
        sessionReplayDirectoryProvider.getClass();
        // With currentSpanId null, no name equals it, so every entry is kept. With currentSpanId
        // "abc", only the entry named abc is dropped.
        return !Intrinsics.areEqual(file.getName(), sessionReplayDirectoryProvider.currentSpanId);
    }

    private static final Object runOnSessionDirs(FileOperation fileOperation, SessionReplayDirectoryProvider sessionReplayDirectoryProvider) {
        fileOperation.getClass();
        sessionReplayDirectoryProvider.getClass();
        // The operation runs even when the list is empty, for example when no root exists, so it
        // must handle an empty list.
        return fileOperation.invoke(sessionReplayDirectoryProvider.listOldSpanDirectories());
    }

    /**
     * The operation receives the session-replay root File. If no root can be derived, it is not
     * run and the Future yields null.
     */
    @Override
    public Future submitOperation(final FileOperation operation) {
        operation.getClass();
        final SessionReplayDirectoryProvider sessionReplayDirectoryProvider = this;
        return this.executor.submit("SR-dir-exec", new Callable() {
            @Override // java.util.concurrent.Callable
            public final Object call() {
                return runOnSessionDir(sessionReplayDirectoryProvider, operation);
            }
        });
    }

    public static final SessionReplayFilesDirectory getSpanDirectory(SessionReplayDirectoryProvider sessionReplayDirectoryProvider) {
        return sessionReplayDirectoryProvider.resolveCurrentSpanDirectory();
    }

    public static final File getSessionReplayDir(SessionReplayDirectoryProvider sessionReplayDirectoryProvider) {
        return sessionReplayDirectoryProvider.getSessionReplayDirectory();
    }

    /**
     * Like submitOperation, but the operation receives the current span's
     * SessionReplayFilesDirectory. It is skipped, with a null result, when no span ID is set or no
     * root exists.
     */
    public Future submitCurrentOperation(final FileOperation operation) {
        operation.getClass();
        final SessionReplayDirectoryProvider sessionReplayDirectoryProvider = this;
        return this.executor.submit("SR-dir-exec", new Callable() {
            @Override // java.util.concurrent.Callable
            public final Object call() {
                return runOnCurrentSpan(sessionReplayDirectoryProvider, operation);
            }
        });
    }

    private static final Object runOnCurrentSpan(SessionReplayDirectoryProvider sessionReplayDirectoryProvider, FileOperation fileOperation) {
        sessionReplayDirectoryProvider.getClass();
        fileOperation.getClass();
        SessionReplayFilesDirectory spanDirectory = sessionReplayDirectoryProvider.resolveCurrentSpanDirectory();
        if (spanDirectory != null) {
            return fileOperation.invoke(spanDirectory);
        }
        return null;
    }

    public static final List getOldSpans(SessionReplayDirectoryProvider sessionReplayDirectoryProvider) {
        return sessionReplayDirectoryProvider.listOldSpanDirectories();
    }

    /**
     * Unlike the other two submit methods, the operation is always invoked, with the possibly
     * empty list of old span directories.
     */
    public Future submitFilesOperation(final FileOperation operation) {
        operation.getClass();
        final SessionReplayDirectoryProvider sessionReplayDirectoryProvider = this;
        return this.executor.submit("SR-dir-exec", new Callable() {
            @Override // java.util.concurrent.Callable
            public final Object call() {
                return runOnSessionDirs(operation, sessionReplayDirectoryProvider);
            }
        });
    }

    public SessionReplayDirectoryProvider(OrderedExecutorService orderedExecutorService, Function0 producer, Function1 function1) {
        orderedExecutorService.getClass();
        producer.getClass();
        function1.getClass();
        this.executor = orderedExecutorService;
        this.contextProvider = producer;
        this.filesDirProvider = function1;
    }

    private static final Object runOnSessionDir(SessionReplayDirectoryProvider sessionReplayDirectoryProvider, FileOperation fileOperation) {
        sessionReplayDirectoryProvider.getClass();
        fileOperation.getClass();
        File sessionReplayDirectory = sessionReplayDirectoryProvider.getSessionReplayDirectory();
        if (sessionReplayDirectory != null) {
            return fileOperation.invoke(sessionReplayDirectory);
        }
        return null;
    }

    private final File getSessionReplayDirectory() {
        // Example: a base folder B from filesDirProvider gives B/session-replay. The File is only
        // a path and need not exist yet.
        Context context = (Context) this.contextProvider.invoke();
        if (context != null) {
            File file = (File) this.filesDirProvider.invoke(context);
            if (file != null) {
                return new File(file, "session-replay");
            }
        }
        return null;
    }

    /**
     * Every listed entry the filter keeps, plain files included, becomes a
     * SessionReplayFilesDirectory named after it. A missing or unlistable directory falls back to
     * CollectionsKt.emptyList().
     */
    private final List listOldSpanDirectories() {
        File sessionReplayDirectory = getSessionReplayDirectory();
        if (sessionReplayDirectory != null) {
            final SessionReplayDirectoryProvider sessionReplayDirectoryProvider = this;
            final File[] listFiles = sessionReplayDirectory.listFiles(new FileFilter() {
                @Override // java.io.FileFilter
                public final boolean accept(File file) {
                    return SessionReplayDirectoryProvider.isNotCurrentSpan(sessionReplayDirectoryProvider, file);
                }
            });
            List arrayList = null;
            if (listFiles != null) {
                ArrayList arrayList2 = new ArrayList(listFiles.length);
                for (File file : listFiles) {
                    // Each entry is paired with the root folder, not its own path, the same way
                    // resolveCurrentSpanDirectory builds the current span.
                    arrayList2.add(new SessionReplayFilesDirectory(Objects.requireNonNull(file.getName()), sessionReplayDirectory));
                }
                arrayList = arrayList2;
            }
            if (arrayList != null) {
                return arrayList;
            }
        }
        return CollectionsKt.emptyList();
    }

    @Override
    public void deleteFilesDirectory() {
        // Delegates to SpansDirectoryProvider's default deleteFilesDirectory through
        // DirectoryExecutorDefaults.
        DirectoryExecutor.DirectoryExecutorDefaults.deleteFilesDirectoryDefault(this);
    }

    @Override
    public SessionReplayFilesDirectory getCurrentSpanDirectory() throws InterruptedException, ExecutionException {
        // Blocks the caller until the task has run. Errors inside the task are reported there and
        // become null, while an interrupted wait surfaces as InterruptedException.
        return (SessionReplayFilesDirectory) this.executor.submit("SR-dir-exec", new GetCurrentSpanTask(this.executor, "BELMETOR-SR", "Failure while retrieving current dir", this)).get();
    }

    @Override
    public File getFilesDirectory() {
        try {
            // Same blocking lookup as above, but checked exceptions from get are rethrown through
            // sneakyThrow without appearing in the signature.
            return (File) this.executor.submit("SR-dir-exec", new GetFilesDirTask(this.executor, "BELMETOR-SR", "Failure while retrieving files dir", this)).get();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public List getOldSpansDirectories() throws InterruptedException, ExecutionException {
        List list = (List) this.executor.submit("SR-dir-exec", new GetOldSpansTask(this.executor, "BELMETOR-SR", "Failure while retrieving old dirs", this)).get();
        // A null from the task, meaning a failure, becomes an empty list, so this method does not
        // return null.
        return list == null ? CollectionsKt.emptyList() : list;
    }

    @Override
    public void setCurrentSpanId(String spanId) {
        // execute returns no Future, so the caller does not wait for the assignment and cannot see
        // its errors. SetSpanIdTask reports and logs them itself.
        this.executor.execute("SR-dir-exec", new SetSpanIdTask(this.executor, "BELMETOR-SR", "Failure while setting current span ID", this, spanId));
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
