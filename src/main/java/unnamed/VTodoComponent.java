/*
 * Calendar component named VTODO. On construction it registers one factory per property key in
 * propertyParsers and creates a new alarm list. Equality, hashing and the text form all combine
 * what the superclass provides with the alarms, so two components that differ only in their alarms
 * are unequal.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class VTodoComponent extends AbstractSimpleProperty {

    /**
     * Maps each property key to its factory; it is filled once in the constructor with eight
     * entries.
     */
    public final Map propertyParsers = new HashMap<>();
    public AlarmList alarm;

    public VTodoComponent(CalendarParameters configuration) {
        super("VTODO", configuration);

        propertyParsers.put(PropertyKeys.h, new ToDoPropertyA());

        propertyParsers.put(PropertyKeys.i, new ToDoPropertyB());

        propertyParsers.put(PropertyKeys.k, new ToDoPropertyC());

        propertyParsers.put(PropertyKeys.l, new ToDoPropertyD());

        propertyParsers.put(PropertyKeys.e, new ToDoPropertyE());

        propertyParsers.put(PropertyKeys.j, new ToDoPropertyF());

        propertyParsers.put(PropertyKeys.g, new ToDoPropertyG());

        propertyParsers.put(PropertyKeys.f, new ToDoPropertyH());

        alarm = new AlarmList();
    }

    @Override
    public boolean equals(Object obj) {

        // Against another VTodoComponent, both the inherited comparison and the alarms must match,
        // with ObjectUtils.equals treating two null alarm lists as equal. Any other object gets
        // the superclass result alone.
        if (obj instanceof VTodoComponent) {
            VTodoComponent param = (VTodoComponent) obj;
            return (super.equals(obj) && ObjectUtils.equals(alarm, param.getAlarm()));
        }
        return super.equals(obj);
    }

    public final AlarmList getAlarm() {
        return alarm;
    }

    @Override
    public int hashCode() {
        // Hashes the name, the value string and the alarms.
        return new HashCodeBuilder()
                .append(getName())
                .append(toValueString())
                .append(getAlarm())
                .toHashCode();
    }

    @Override
    public final String toString() {

        // Wraps the value text and the alarm text in BEGIN and END lines, each ending in CRLF. A
        // component named VTODO yields "BEGIN:VTODO\r\n", then the value and alarm text with no
        // separator between them, then "END:VTODO\r\n".
        StringBuffer retVal = new StringBuffer();

        retVal.append("BEGIN:");
        retVal.append(getName());
        retVal.append("\r\n");
        retVal.append(toValueString());
        retVal.append(getAlarm());
        retVal.append("END:");
        retVal.append(getName());
        retVal.append("\r\n");

        return retVal.toString();
    }

    /**
     * Each factory is an inner class, so every instance keeps a reference to the component that
     * created it; none declares members of its own.
     */
    public class ToDoPropertyA implements PropertyFactory {

        public ToDoPropertyA() {
        }
    }

    public class ToDoPropertyB implements PropertyFactory {

        public ToDoPropertyB() {
        }
    }

    public class ToDoPropertyC implements PropertyFactory {

        public ToDoPropertyC() {
        }
    }

    public class ToDoPropertyD implements PropertyFactory {

        public ToDoPropertyD() {
        }
    }

    public class ToDoPropertyE implements PropertyFactory {

        public ToDoPropertyE() {
        }
    }

    public class ToDoPropertyF implements PropertyFactory {

        public ToDoPropertyF() {
        }
    }

    public class ToDoPropertyG implements PropertyFactory {

        public ToDoPropertyG() {
        }
    }

    public class ToDoPropertyH implements PropertyFactory {

        public ToDoPropertyH() {
        }
    }

}
