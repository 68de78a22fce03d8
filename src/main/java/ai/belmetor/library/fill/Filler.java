/*
 * Contract for copying data from one object into another.
 */
package ai.belmetor.library.fill;

public interface Filler<OWNER, FROM> {

    void fill(OWNER to, FROM from);
}
