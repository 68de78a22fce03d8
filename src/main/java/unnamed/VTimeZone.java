/*
 * Models an iCalendar VTIMEZONE component: a named property list plus a ComponentList of
 * observances, with accessors for the TZID and TZURL properties. equals adds the observance list
 * to the superclass comparison, and hashCode combines name, property list and observances.
 * toString writes a BEGIN/END block. findApplicableObservance picks the observance whose onset for
 * a given date is latest.
 */
package unnamed;

import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class VTimeZone extends AbstractSimpleProperty {

    public final PropertyFactory factory = new DefaultFactory();
    /**
     * Observance entries, public and reassignable, and read through getProperties by equals,
     * hashCode and the search.
     */
    public ComponentList properties = new ComponentList();

    public VTimeZone(CalendarParameters parameters) {
        super("VTIMEZONE", parameters);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof VTimeZone) {
            return super.equals(o) && ObjectUtils.equals(properties, ((VTimeZone) o).getProperties());
        }
        // Any object that is not a VTimeZone falls back to the superclass comparison alone.
        return super.equals(o);
    }

    // Returns the entry with the latest onset for the given date
    public final TimeZoneBase findApplicableObservance(CalendarDate date) {
        Date latestOnset = null;
        TimeZoneBase latestObservance = null;
        Date onset = null;
        TimeZoneBase observance = null;
        // Only a strictly later onset replaces the current choice, so ties keep the earlier entry.
        // A null onset wins only while the current onset is still null. Example: onsets null, Jan,
        // Mar, Mar select the first Mar entry. An empty list returns null.
        for (Iterator iterator = getProperties().iterator(); iterator.hasNext();) {
            observance = (TimeZoneBase) iterator.next();
            onset = observance.getOnset(date);
            if ((latestOnset != null) && ((onset == null) || !onset.after(latestOnset))) {
                continue;
            }
            latestOnset = onset;
            latestObservance = observance;
        }

        return latestObservance;
    }

    public final ComponentList getProperties() {
        return properties;
    }

    public final TimeZoneIdProperty getTimeZoneId() {
        return (TimeZoneIdProperty) getProperty("TZID");
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(getName());
        hcb.append(getPropertyList());
        hcb.append(getProperties());
        return hcb.toHashCode();
    }

    public final TimeZoneUrlProperty getTimeZoneUrl() {
        return (TimeZoneUrlProperty) getProperty("TZURL");
    }

    @Override
    public final String toString() {
        // The BEGIN and END lines end in CRLF, as iCalendar requires. The property list and
        // observances are appended through their own string forms.
        return (new StringBuffer()).append("BEGIN:").append(getName()).append("\r\n").append(getPropertyList()).append(properties).append("END:").append(getName()).append("\r\n").toString();
    }

    /**
     * Empty PropertyFactory implementation, stored in the factory field.
     */
    public class DefaultFactory implements PropertyFactory {

        public DefaultFactory() {

        }

    }
}
