/*
 * Holds an RDATE property as either an om5 period list or its c51 base value. f parses the text
 * into periods only when the VALUE parameter equals rs8.l; otherwise it clears periods and hands
 * the text to the base class. c and h then use periods when it is set, and the base behavior when
 * it is not.
 */
package unnamed;

import java.text.ParseException;

/**
 * Defines the RDATE property.
 */

public class RdateProperty extends c51 {


    public om5 periods = new om5(false, true);

    public RdateProperty() {
        super("RDATE", vc6.f());
    }

    public final String c() {
        if (getPeriods() != null) {
            return qu7.k(getPeriods());
        }
        return super.c();
    }

    public final void f(String value) throws ParseException {
        if (rs8.l.equals(d("VALUE"))) {
            periods = new om5(value);
        } else {
            periods = null;
            super.f(value);
        }
    }

    public final void h(r58 zone) {
        if (periods != null) {
            periods.d(zone);
        } else {
            super.h(zone);
        }
    }


  
    public final om5 getPeriods() {
        return periods;
    }
}
