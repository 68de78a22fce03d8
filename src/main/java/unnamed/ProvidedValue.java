/*
 * Holds a provided value in one of three forms (the held object g, the holder d, or the b flag)
 * and resolves it in d(). The mutable flag h starts true and is cleared by h(), which returns the
 * same instance so the call can be chained.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ProvidedValue {
    public static final int i;
    public final xp0 a;
    public final boolean b;
    public final qk7 c;
    public final o25 d;
    public final Function1 e;
    public final boolean f;
    public final Object g;
    public boolean h;

    static {
        i = 8;
    }

    public ProvidedValue(xp0 a, Object g, boolean b, qk7 c, o25 d, Function1 e, boolean f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        h = true;
    }

    public final boolean a() {
        return h;
    }

    public final xp0 b() {
        return a;
    }

    public final Function1 c() {
        return e;
    }

    public final Object d() {
        // Order matters: when b is set, null is returned even if d or g is present. Otherwise d
        // takes precedence over g.
        if (b) {
            return null;
        }
        o25 state = this.d;
        if (state != null) {
            return state.getValue();
        }
        Object value = this.g;
        if (value != null) {
            return value;
        }
        // Reached only when b is false and both d and g are null; the form is reported, and if
        // neither call throws, null is returned.
        to0.c("Unexpected form of a provided value");
        yg8.a();
        return null;
    }

    public final qk7 e() {
        return c;
    }

    public final o25 f() {
        return d;
    }

    public final Object g() {
        return g;
    }

    public final ProvidedValue h() {
        h = false;
        return this;
    }

    public final boolean i() {
        return f;
    }

    /**
     * True when b is set or g is non-null, and in either case only while f is false.
     */
    public final boolean j() {
        return (b || g() != null) && !f;
    }
}
