/*
 * Theme attribute ids for the feature-request screens: three raw integers set in the static
 * initializer, and three Android framework attributes for divider, underline and icon colors.
 */
package unnamed;

/**
 * Constants set once in the static initializer and never reassigned.
 */
public abstract class FeatureRequestAttrIds {
    public static final int firstAttr;
    public static final int secondAttr;
    public static final int thirdAttr;
    public static final int dividerColor = android.R.attr.colorControlNormal;
    public static final int underline_color_attr = android.R.attr.colorControlNormal;
    public static final int iconColor = android.R.attr.textColorSecondary;

    static {
        firstAttr = 2130969322;
        secondAttr = 2130969330;
        thirdAttr = 2130969418;
    }
}
