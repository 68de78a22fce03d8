package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.bitmap.hasher.DifferenceHasher;

import unnamed.LambdaBase;
import unnamed.Producer;

/**
 * Builds the difference hasher shared through getBitmapHasher and used by DuplicateFrameSanitizer.
 */
final class BitmapHasherFactory extends LambdaBase implements Producer {
    public static final BitmapHasherFactory instance = new BitmapHasherFactory();

    public BitmapHasherFactory() {
        super(0);
    }

    @Override
    public final DifferenceHasher invoke() {
        return new DifferenceHasher();
    }
}
