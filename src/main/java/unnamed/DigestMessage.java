/*
 * A one-argument function object that copies an EnvelopeHeader through copy$default; mask 23
 * leaves bit 3 clear, so only the fourth argument, the stored digest, replaces a field.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DigestMessage extends Lambda implements Function1 {
    public final String digest;

    public EnvelopeHeader withDigest(EnvelopeHeader $this$invoke) {
        return EnvelopeHeader.copy$default($this$invoke,null, null,null, this.digest, null,23, null);
    }

    @Override
    public Object invoke(Object p1) {
        return this.withDigest((EnvelopeHeader)p1);
    }

    public DigestMessage(String digest) {
        super(1);
        this.digest = digest;
    }
}
