package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * A key paired with a count and a payload.
 */
public interface CountedKey {

    /**
     * @return the key.
     */
    String getKey();

    /**
     * @return an integer count.
     */
    int getCount();

    /**
     * @return the payload.
     */
    Function0 getPayload();
}
