/*
 * One-argument function mapping a Context to the attachment directory; the session cache factory
 * passes it as its fourth constructor argument.
 */
package unnamed;

import ai.belmetor.library.internal.storage.AttachmentManager;

import android.content.Context;

import java.io.File;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AttachmentDirectoryResolver extends Lambda implements Function1 {
    public static final AttachmentDirectoryResolver INSTANCE = new AttachmentDirectoryResolver();

    public AttachmentDirectoryResolver() {
        super(1);
    }

    public final File resolve(Context context) {
        return AttachmentManager.getAttachmentDirectory(context, false);
    }

    @Override
    public Object invoke(Object o) {
        // Casts the untyped argument to Context, so a non-Context argument fails with
        // ClassCastException before resolve runs.
        return resolve((Context) o);
    }
}
