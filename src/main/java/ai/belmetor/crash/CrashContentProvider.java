/*
 * Uses the Android content provider attach callback as an early startup hook. attachInfo times a
 * call to init, which attaches CrashBootComponent to the context. If the component's config is
 * enabled and the SDK's last stored state was enabled, init installs a crash-reporting default
 * uncaught exception handler and runs the component's start hook. The data methods are fixed
 * stubs.
 */
package ai.belmetor.crash;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.diagnostics.customtraces.IBGPendingTraceHandler;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.CrashBootComponent;
import unnamed.EnableInstabugsCrashReporterWrapper;

/**
 * Sets up crash capture while the provider is attached, before the application starts.
 * The provider itself serves no data.
 */
public final class CrashContentProvider extends ContentProvider {

    /**
     * Installs the uncaught exception handler and runs the start hook when crash capture is
     * enabled and the SDK was enabled in its last known state.
     */
    private void init(final Context context) {
        final CrashBootComponent bootComponent = CrashBootComponent.INSTANCE;
        // Attach happens before either gate, so the component holds the context even when crash
        // capture is off.
        bootComponent.attach(context);
        if (!bootComponent.getConfig().isEnabled()) {
            return;
        }
        if (InstabugCore.isLastSDKStateEnabled(context)) {
            // This replaces the process-wide default handler, and the start hook runs only after
            // the handler is in place.
            Thread.setDefaultUncaughtExceptionHandler(
                new EnableInstabugsCrashReporterWrapper(context, true)
            );

            bootComponent.getStartHook().invoke();

        }
    }

    @Override
    public void attachInfo(@Nullable final Context context, final ProviderInfo info) {
        super.attachInfo(context, info);
        try {
            IBGPendingTraceHandler.setCrashCPStartTime(System.currentTimeMillis());
            if (context != null) {
                init(context);
            }
            // The end time is recorded only when init returns normally; a thrown failure skips it.
            IBGPendingTraceHandler.setCrashCPEndTime(System.currentTimeMillis());
        } catch (final Exception e) {
            // Exception and OutOfMemoryError are caught and printed so that early setup failures
            // do not leave provider attachment; other Errors still propagate.
            e.printStackTrace();
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public int delete(@NonNull final Uri uri, final String selection, final String[] selectionArgs) {
        // delete and update report -1, and the other data calls return null.
        return -1;
    }

    @Override
    public String getType(@NonNull final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return -1;
    }
}
