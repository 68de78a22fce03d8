/*
 * Holds a shared singleton instance and a default size constant of 8.
 */
package unnamed;

public final class Defaults {

    public static final Defaults INSTANCE = new Defaults();

    public static final int DEFAULT_SIZE = 8;
}
