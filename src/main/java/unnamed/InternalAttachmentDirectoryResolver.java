/*
 * One-argument function mapping a Context to the internal attachment directory; the session cache
 * factory passes it as its third constructor argument, just before the external resolver.
 */
package unnamed;

import ai.belmetor.library.internal.storage.AttachmentManager;

import android.content.Context;

import java.io.File;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class InternalAttachmentDirectoryResolver extends Lambda implements Function1 {
    public static final InternalAttachmentDirectoryResolver INSTANCE = new InternalAttachmentDirectoryResolver();

    public InternalAttachmentDirectoryResolver() {
        super(1);
    }

    public final File resolve(Context context) {
        return AttachmentManager.getAttachmentInternalDirectory(context);
    }

    @Override
    public Object invoke(Object o) {
        // A non-Context argument fails this cast with ClassCastException.
        return resolve((Context) o);
    }
}
