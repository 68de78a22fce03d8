/*
 * Exposes AttachmentManager's internal attachment-directory lookup as a one-argument function
 * reference taking a Context. createMonitoringDirectoryFactory hands it, together with the context
 * provider, to the monitoring directory factory, which can then resolve its base directory from a
 * Context.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.internal.storage.AttachmentManager;

import android.content.Context;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class AttachmentDirectoryProvider extends FunctionReferenceImpl implements Function1 {
    public static final AttachmentDirectoryProvider instance = new AttachmentDirectoryProvider();

    public AttachmentDirectoryProvider() {
        super(1, AttachmentManager.class, "getAttachmentInternalDirectory", "getAttachmentInternalDirectory(Landroid/content/Context;)Ljava/io/File;", 0);
    }

    public final File getAttachmentDirectory(Context context) {
        return AttachmentManager.getAttachmentInternalDirectory(context);
    }

    @Override
    public Object invoke(Object obj) {
        return getAttachmentDirectory((Context) obj);
    }
}
