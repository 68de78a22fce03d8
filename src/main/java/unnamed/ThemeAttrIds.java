/*
 * Holds one compile-time int constant named themeAttr.
 */
package unnamed;

public abstract class ThemeAttrIds {
    public static final int themeAttr = 2130969620;
}
