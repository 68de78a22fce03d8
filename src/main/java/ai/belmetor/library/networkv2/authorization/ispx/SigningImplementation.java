package ai.belmetor.library.networkv2.authorization.ispx;

/**
 * The ways the SDK can sign its requests; the signing experiment picks one of them.
 */
public enum SigningImplementation {
    /** Requests are signed the ISPX way. */
    ISPX,
    /** The earlier signing, used while the experiment sends the device back to it. */
    LEGACY
}
