/*
 * A no-op Transformation: transform returns the same decoded resource whatever the context or
 * requested size, and updateDigest adds nothing to the digest. One shared instance is exposed
 * through getInstance.
 */
package unnamed;

import android.content.Context;

import java.security.MessageDigest;

public final class IdentityTransformation implements Transformation {
    public static final Transformation instance = new IdentityTransformation();

    public static IdentityTransformation getInstance() {
        return (IdentityTransformation) instance;
    }

    @Override
    public DecodedResource transform(Context context, DecodedResource decodedResource, int i, int i2) {
        return decodedResource;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
    }
}
