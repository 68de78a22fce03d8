package unnamed;

/**
 * The token endpoint refused the refresh token ("invalid_grant"): the stored sign-in is no longer
 * valid.
 */
public class InvalidGrantException extends Exception {
}
