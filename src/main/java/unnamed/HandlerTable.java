/*
 * Maps each lo7 value and sign to a handler, keeping separate positive and negative slots. Lookups
 * fall back to the OTHER entry when a form has no handler. j chooses a form from the quantity
 * under the given rules, then passes the matching handler to the output. The two-argument i always
 * throws, so callers must go through j.
 */
package unnamed;

public class HandlerTable extends lp2.d implements i22 {
    public final iy4[] handlers = new iy4[lo7.j * 2];

    // Two slots per plural form: ordinal * 2 for the positive entry, ordinal * 2 + 1 for the negative one.
    public iy4 getHandler(lo7 plural, boolean negative) {
        iy4 handler = this.handlers[(plural.ordinal() * 2) + (negative ? 1 : 0)];
        if (handler == null) {
            lo7 fallback = lo7.OTHER;
            handler = this.handlers[(fallback.ordinal() * 2) + (negative ? 1 : 0)];
        }
        if (handler != null) {
            return handler;
        }
        // Reached only when neither the requested form nor OTHER has a handler for this sign;
        // q63.a() is called and null is returned.
        q63.a();
        return null;
    }

    @Override
    public void g(rc6 rc) {
        lo7 other = lo7.OTHER;
        // g reports only the OTHER pair, not the per-form entries.
        r86.k(rc, getHandler(other, false), getHandler(other, true));
    }

    public void setHandler(lo7 plural, iy4 handler) {
        // The same handler fills both slots, so the sign makes no difference for this form.
        setHandlers(plural, handler, handler);
    }

    public void setHandlers(lo7 plural, iy4 positiveHandler, iy4 negativeHandler) {
        this.handlers[plural.ordinal() * 2] = positiveHandler;
        this.handlers[(plural.ordinal() * 2) + 1] = negativeHandler;
    }

    @Override
    public void i(qp2 quantity, jy4 output) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void j(qp2 quantity, jy4 output, sw5 rules) {
        output.a(getHandler(quantity.j(rules), quantity.isNegative()));
    }
}
