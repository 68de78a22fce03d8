/*
 * Two progress kinds; allValues returns a fresh array holding both.
 */
package unnamed;

public enum ProgressType {
    PERCENT,
    INDEX;

    public static ProgressType[] allValues() {
        return new ProgressType[]{PERCENT, INDEX};
    }
}
