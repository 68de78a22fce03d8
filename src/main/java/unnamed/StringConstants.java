/*
 * Holds one public, mutable static string that other code may read.
 */
package unnamed;

public abstract class StringConstants {
    public static String encodedValue =
            "UAXQnJZ0EvE30prhl4PU1iYkf7M7JpSl6He/1wevyHTvPA21SgOWF20pY6/Tq72b";
}
