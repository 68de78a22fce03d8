/*
 * Builds the DifferenceHasher behind the bitmapHasher lazy, so one hasher serves getBitmapHasher
 * and every DuplicateFrameSanitizer that SessionReplayDependencies creates.
 */
package ai.belmetor.library.sessionreplay.di;

import ai.belmetor.library.sessionreplay.bitmap.hasher.DifferenceHasher;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

final class BitmapHasherFactory extends Lambda implements Function0 {
    public static final BitmapHasherFactory instance = new BitmapHasherFactory();

    public BitmapHasherFactory() {
        super(0);
    }

    @Override
    public final DifferenceHasher invoke() {
        return new DifferenceHasher();
    }
}
