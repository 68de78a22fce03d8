package unnamed;

import android.content.Context;

import com.dranerex.podcastguru.R;

/**
 * A region code from the region list, with its display name.
 */
public class CountryCode {
    public final String code;
    public final String value;

    public CountryCode(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Null when the code is not in the list.
     */
    public static CountryCode of(Context context, String code) {
        String[] codes = context.getResources().getStringArray(R.array.region_values);
        String[] names = context.getResources().getStringArray(R.array.region_entries);
        for (int i = 0; i < codes.length && i < names.length; i++) {
            if (codes[i].equals(code)) {
                return new CountryCode(code, names[i]);
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
