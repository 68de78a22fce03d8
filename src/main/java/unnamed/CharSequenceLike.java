/*
 * Declares indexed character access and length for a readable character sequence.
 */
package unnamed;

public interface CharSequenceLike {
    char charAt(int index);

    int length();

}
