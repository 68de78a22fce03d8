/*
 * Builds a "VALARM" property whose constructor fills a map from each of four AlarmAction values to
 * its own PropertyFactory and keeps a fifth factory as a separate default. The handler classes
 * carry no state or behaviour of their own here.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AlarmAtom extends AbstractSimpleProperty {
    public final Map handlers = new HashMap<>();
    public final PropertyFactory defaultHandler;

    public AlarmAtom(CalendarParameters calendarParameters) {
        super("VALARM", calendarParameters);
        // One handler per alarm action.
        this.handlers.put(AlarmAction.DISMISS, new DismissHandler());
        this.handlers.put(AlarmAction.SNOOZE, new SnoozeHandler());
        this.handlers.put(AlarmAction.REPEAT, new RepeatHandler());
        this.handlers.put(AlarmAction.SCHEDULE, new ScheduleHandler());
        // The default factory is not put in the map, so handlers.get returns null for any action
        // without an entry.
        this.defaultHandler = new DefaultHandler();
    }

    public class DefaultHandler implements PropertyFactory {
        public DefaultHandler() {}
    }

    public class ScheduleHandler implements PropertyFactory {
        public ScheduleHandler() {}
    }

    public class RepeatHandler implements PropertyFactory {
        public RepeatHandler() {}
    }

    public class SnoozeHandler implements PropertyFactory {
        public SnoozeHandler() {}
    }

    public class DismissHandler implements PropertyFactory {
        public DismissHandler() {}
    }
}
