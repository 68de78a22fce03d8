package unnamed;

import kotlin.text.StringsKt;

/**
 * Abstract subtype of StringsKt that adds no members of its own.
 */
public abstract class BaseCacheKey extends hv7 {
}
