package ai.belmetor.library.util;

import java.util.Date;

/**
 * Supplies the current day, as a date at the start of that day in the device's time zone, so two
 * dates of the same day are equal.
 */
public interface DateProvider {
    Date getCurrentDate();

    Companion Companion = new Companion();

    final class Companion {
        private Companion() {
        }

        public Date getCurrentDate() {
            return CurrentDateProvider.INSTANCE.getCurrentDate();
        }
    }
}
