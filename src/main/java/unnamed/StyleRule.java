/*
 * Abstract base for rules that read settings from XML attributes, apply values to a map, and can
 * be copied. Subclasses supply apply, createCopy, readAttributes and collectTags. The base holds
 * index, weight, pattern, priority and tags, and offers conversions for values that may arrive
 * either boxed or as text.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.HashSet;

public abstract class StyleRule {
    /**
     * Both index and weight start at this value until a setter or copyFrom changes them.
     */
    public static int DEFAULT_VALUE = -1;
    public HashMap tags;
    public int priority;
    public int index = StyleRule.DEFAULT_VALUE;
    public int weight = StyleRule.DEFAULT_VALUE;
    public String pattern = null;

    public abstract void apply(HashMap hashMap);

    public abstract StyleRule createCopy();

    public abstract void readAttributes(Context context, AttributeSet attributeSet);

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public StyleRule setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public boolean toBoolean(Object obj) {
        // A value that is not a Boolean is parsed from its text, so any text other than "true", in
        // any letter case, gives false.
        return obj instanceof Boolean ? ((Boolean) obj).booleanValue() : Boolean.parseBoolean(obj.toString());
    }

    public float toFloat(Object obj) {
        return obj instanceof Float ? ((Float) obj).floatValue() : Float.parseFloat(obj.toString());
    }

    public int toInt(Object obj) {
        // Text that is not a valid int throws NumberFormatException.
        return obj instanceof Integer ? ((Integer) obj).intValue() : Integer.parseInt(obj.toString());
    }

    public void applyTags(HashMap hashMap) {
    }

    public abstract void collectTags(HashSet hashSet);

    public StyleRule copyFrom(StyleRule styleRule) {
        this.index = styleRule.index;
        this.weight = styleRule.weight;
        this.pattern = styleRule.pattern;
        this.priority = styleRule.priority;
        // The tags map is shared with the source rather than copied, so a change made through
        // either rule is visible to both.
        this.tags = styleRule.tags;
        return this;
    }

    public boolean matchesPattern(String str) {
        String regex = this.pattern;
        // Returns false if either the pattern or the input is null. String.matches requires the
        // whole input to match the regex.
        return (regex == null || str == null || !str.matches(regex)) ? false : true;
    }
}
