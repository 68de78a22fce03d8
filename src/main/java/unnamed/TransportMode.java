/*
 * Two constants, TLS and PLAINTEXT, with no fields or behavior.
 */
package unnamed;

public enum TransportMode {
    TLS,
    PLAINTEXT;
}
