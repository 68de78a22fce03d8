/*
 * Exposes the SDK's internal-directory lookup in DiskUtils as a one-argument function reference
 * taking a Context, which DirectoryProviderFactory gives to the directory provider.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.internal.storage.DiskUtils;

import android.content.Context;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class InternalDirectorySupplier extends FunctionReferenceImpl implements Function1 {
    public static final InternalDirectorySupplier instance = new InternalDirectorySupplier();

    public InternalDirectorySupplier() {
        super(1, DiskUtils.class, "getInstabugInternalDirectory", "getInstabugInternalDirectory(Landroid/content/Context;)Ljava/io/File;", 0);
    }

    public final File getInternalDirectory(Context context) {
        return DiskUtils.getInstabugInternalDirectory(context);
    }

    @Override
    public Object invoke(Object obj) {
        return getInternalDirectory((Context) obj);
    }
}
