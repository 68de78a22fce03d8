/*
 * A probe failure that records a major brand and its compatible brands. A null array becomes an
 * empty list. Stored as an ImmutableIntArray copy, the list is not affected by later writes to the
 * caller's array.
 */
package unnamed;

import com.google.common.primitives.ImmutableIntArray;

import java.util.ArrayList;
import java.util.List;

public final class UnsupportedBrands implements ProbeFailure {
    public final int majorBrand;
    public final ImmutableIntArray compatibleBrands;

    public UnsupportedBrands(int majorBrand, int[] compatibleBrands) {
        this.majorBrand = majorBrand;
        this.compatibleBrands = compatibleBrands != null ? ImmutableIntArray.copyOf(compatibleBrands) : ImmutableIntArray.of();
    }

    @Override
    public String toString() {
        // Each brand is rendered through ho8.s1, and the results are joined as a list.
        List compatibleList = new ArrayList(this.compatibleBrands.length());
        for (int i = 0; i < this.compatibleBrands.length(); i++) {
            compatibleList.add(ho8.s1(this.compatibleBrands.get(i)));
        }
        return "UnsupportedBrands{major=" + ho8.s1(this.majorBrand) + ", compatible=" + compatibleList + '}';
    }
}
