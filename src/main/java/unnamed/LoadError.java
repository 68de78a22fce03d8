/*
 * Four kinds of load failure as plain enum constants with no extra state.
 */
package unnamed;

public enum LoadError {
    UNSUPPORTED_TYPE,
    PARSE_ERROR,
    BAD_URL,
    LOAD_FAILED;

    private LoadError() {
    }
}
