/*
 * Contract for copying state either way between two types.
 */
package ai.belmetor.library.fill;

public interface TwoWayFiller<P1, P2> {
    void applyFrom2(P1 source, P2 target);

    void applyFrom1(P2 source, P1 target);
}
