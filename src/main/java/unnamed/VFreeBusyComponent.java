/*
 * Defines a calendar property named "VFREEBUSY". At construction it registers one new factory
 * under each of PropertyKeys FIRST, SECOND and THIRD in a per-instance map. The three factories
 * are inner classes implementing qs8, each with only a no-argument constructor.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class VFreeBusyComponent extends AbstractSimpleProperty {
    /**
     * Filled only in the constructor, one entry per PropertyKeys value used there.
     */
    public final Map propertyFactories = new HashMap();

    public VFreeBusyComponent(CalendarParameters calendarParameters) {
        super("VFREEBUSY", calendarParameters);
        propertyFactories.put(PropertyKeys.FIRST, new FirstPropertyFactory());
        propertyFactories.put(PropertyKeys.SECOND, new SecondPropertyFactory());
        propertyFactories.put(PropertyKeys.THIRD, new ThirdPropertyFactory());
    }

    public class FirstPropertyFactory implements qs8 {

        public FirstPropertyFactory() {
        }

    }

    public class SecondPropertyFactory implements qs8 {

        public SecondPropertyFactory() {
        }

    }

    public class ThirdPropertyFactory implements qs8 {

        public ThirdPropertyFactory() {
        }

    }
}
