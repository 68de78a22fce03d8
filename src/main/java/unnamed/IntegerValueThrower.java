/*
 * Always throws zzdh, appending the description straight after the value with no separator.
 */
package unnamed;

import com.google.android.gms.internal.fido.zzdh;

public final class IntegerValueThrower {
    public static void throwIntegerValue(long value, Object intDescription) throws zzdh {
        throw new zzdh("Integer value " + value + intDescription);
    }
}
