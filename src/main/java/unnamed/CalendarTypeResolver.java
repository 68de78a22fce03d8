/*
 * Resolves the calendar type for a locale. An explicit "calendar" keyword on the locale wins, then
 * one found after reparsing the locale's string form, and otherwise a per-region preference read
 * from a table. The table is built once, when the shared CalendarPreferences instance is created,
 * by visiting a supplemental data bundle. Regions that prefer gregorian are not stored, so lookup
 * answers "gregorian" both for them and for unknown regions.
 */
package unnamed;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.TreeMap;

public abstract class CalendarTypeResolver {
    public static String getCalendarType(LocaleStyleHolder locale) {
        String value = locale.getKeywordValue("calendar");
        if (value != null) {
            return value;
        } else {
            // Reparsing the string form gives a second chance to find the keyword before falling
            // back to region data.
            LocaleStyleHolder parsed = LocaleStyleHolder.fromString(locale.toString());
            if ((value = parsed.getKeywordValue("calendar")) != null) {
                return value;
            } else {
                value = LocaleStyleHolder.getRegionKey(parsed, true);
                return CalendarPreferences.getInstance().getPreferredCalendar(value);
            }
        }
    }

    public static final class CalendarPreferences extends ResourceSink {
        public static final CalendarPreferences INSTANCE = new CalendarPreferences();
        public Map<String, String> calendarsByLocale;

        public CalendarPreferences() {
            this.calendarsByLocale = new TreeMap<>();

            try {
                SupplementalDataBundle bundle = (SupplementalDataBundle) ResourceBundleLoader.load("com/ibm/icu/impl/data/icudt59b", "supplementalData");
                bundle.visitItems("calendarPreferenceData", this);
            } catch (MissingResourceException e) {
                /* do nothing*/
            }

        }

        public static CalendarPreferences getInstance() {
            return INSTANCE;
        }

        @Override
        public void accept(ResourceKey key, ResourceValue value, boolean noFallback) {
            ResourceArray entries = value.getEntries();

            // readEntry fills the reused key and value for index i and returns false past the last
            // entry, which ends the loop.
            for (int i = 0; entries.readEntry(i, key, value); ++i) {
                // Only the first item of each region's list is kept as its preferred calendar.
                if (value.getItems().readItem(0, value)) {
                    String calendar = value.getString();
                    if (!calendar.equals("gregorian")) {
                        this.calendarsByLocale.put(key.toString(), calendar);
                    }
                }
            }

        }

        public String getPreferredCalendar(String region) {
            String calendar = (String) this.calendarsByLocale.get(region);
            if (calendar == null) {
                return "gregorian";
            }
            return calendar;
        }
    }
}
