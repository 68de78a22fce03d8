package unnamed;

/**
 * Constants set once in the static initializer and never reassigned.
 */
public abstract class AttrIds2 {
    public static final int firstAttr;
    public static final int secondAttr;
    public static final int thirdAttr;

    static {
        firstAttr = 2130969322;
        secondAttr = 2130969330;
        thirdAttr = 2130969418;
    }
}
