/*
 * A zero-argument function object whose invoke builds a BgAnrConfigListener around the provider's
 * repro store. ComponentProvider passes its shared INSTANCE to the lazy behind shaStoreLazy.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AttachmentStoreInitializer extends Lambda implements Function0 {
    public static final AttachmentStoreInitializer INSTANCE = new AttachmentStoreInitializer();

    public AttachmentStoreInitializer() {
        super(0);
    }

    @Override
    public final BgAnrConfigListener invoke() {
        return new BgAnrConfigListener(ComponentProvider.INSTANCE.getReproStore());
    }
}
