/*
 * Cache entry holding a ttl and an expiry calendar, taken from one of two static calendars shared
 * by every instance.
 */
package unnamed;

import java.util.Date;

public class ExpiringEntry implements Cacheable2 {

    public static JulianGregorianCalendar defaultExpiry = new JulianGregorianCalendar();
    public static JulianGregorianCalendar farFuture = new JulianGregorianCalendar();

    public int ttl;
    public JulianGregorianCalendar expiry;

    public ExpiringEntry(int ttl, boolean never) {
        expiry = defaultExpiry;
        this.ttl = ttl;

        // For never-expiring entries, the shared farFuture calendar gets its cutover set to the
        // largest representable Date.
        if (never) {
            farFuture.setGregorianCutover(new Date(Long.MAX_VALUE));
            expiry = farFuture;
        }
    }

}
