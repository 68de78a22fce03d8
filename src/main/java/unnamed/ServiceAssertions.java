/*
 * Throws an IllegalStateException naming the filter and how many services matched, where exactly
 * one was expected.
 */
package unnamed;

public final class ServiceAssertions {

    public static void failUnexpectedServiceCount(Object filter, int actualCount) {
        throw new IllegalStateException(
            "Expected 1 service that handles " + filter + ", found " + actualCount
        );
    }
}
