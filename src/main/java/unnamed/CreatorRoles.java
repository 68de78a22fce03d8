/*
 * Turns podcast creator role names into localized strings through a fixed lower-case lookup table,
 * and joins a collection of roles into one list formatted for the locale. Unknown roles are logged
 * and kept as written. Blank roles are dropped, and duplicates are dropped after translation.
 */
package unnamed;

import android.content.Context;
import android.icu.text.ListFormatter;
import android.text.TextUtils;

import com.dranerex.podcastguru.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class CreatorRoles {

    // Lower-case creator role -> string resource holding its translation
    public static final Map<String, Integer> roleResIds = new HashMap<>();

    static {
        roleResIds.put("host", R.string.host);
        roleResIds.put("guest", R.string.guest);
        roleResIds.put("editor", R.string.editor);
        roleResIds.put("producer", R.string.producer);
        roleResIds.put("reporter", R.string.reporter);
        roleResIds.put("composer", R.string.composer);
        roleResIds.put("guest host", R.string.guest_host);
        roleResIds.put("narrator", R.string.narrator);
        roleResIds.put("fellow", R.string.fellow);
        roleResIds.put("engineer", R.string.engineer);
        roleResIds.put("sound design", R.string.sound_designer);
        // Both spellings point to the same resource, so either one yields the same translated
        // text.
        roleResIds.put("sound designer", R.string.sound_designer);
        roleResIds.put("writer", R.string.writer);
        roleResIds.put("co-writer", R.string.co_writer);
        roleResIds.put("associate producer", R.string.associate_producer);
        roleResIds.put("executive producer", R.string.executive_producer);
        roleResIds.put("consultant", R.string.consultant);
        roleResIds.put("science reporter", R.string.science_reporter);
    }

    public static String translateRole(String role, Context context) {
        // Null passes straight through without a lookup or a log entry.
        if (role == null) return null;

        // Lowercasing with the default locale makes the lookup case-insensitive, e.g. "Guest Host"
        // matches "guest host".
        Integer resId = roleResIds.get(role.toLowerCase());
        if (resId == null) {
            DebugLogger.e("PodcastGuru", "No translation found for creator role " + role);
            return role;
        } else {
            return context.getString(resId);
        }
    }

    public static String formatRoles(Context context, Collection<String> roles) {
        // Null and empty roles are filtered out before translating. distinct runs on the
        // translated strings and keeps the first occurrence, so "Host" and "host" appear once.
        List<String> formattedRoles = roles.stream().filter(role -> !TextUtils.isEmpty(role))
                .map(role -> translateRole(role, context))
                .distinct()
                .collect(Collectors.toList());
        // ListFormatter joins the items with the default locale's conjunction, e.g. two roles give
        // "Host and Guest" in English.
        return ListFormatter.getInstance().format(formattedRoles);
    }
}
