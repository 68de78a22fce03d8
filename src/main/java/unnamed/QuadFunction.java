package unnamed;

import kotlin.Function;

/**
 * Function which takes 4 parameters and returns a single value.
 *
 * @param <A> A
 * @param <B> B
 * @param <C> C
 * @param <D> D
 * @param <R> R
 */
public interface QuadFunction<A, B, C, D, R> extends Function {

    /**
     * Apply this function.
     *
     * @param a A
     * @param b B
     * @param c C
     * @param d D
     * @return R
     */
    R apply(A a, B b, C c, D d);
}
