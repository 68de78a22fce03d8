/*
 * Renders an object as its simple class name followed by its public fields in parentheses, such as
 * Limits(maxItems='2',maxDepth='0') in the order getFields returns. Null values are skipped, and
 * Date and Long values are treated as millisecond timestamps. A shared INSTANCE is picked once at
 * class load: ExtendedReflectionFormatter when it can be instantiated, otherwise this base class,
 * whose findMatches returns an empty list and getLimits returns DEFAULT_LIMITS. Filter is an
 * immutable query of name, type, time range and exact flag with value equality; Limits is an
 * immutable pair, and both print themselves through format.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ReflectionFormatter {
  /**
   * Arguments are maxItems, then maxDepth, so the defaults are 2 items and depth 0.
   */
  public static final Limits DEFAULT_LIMITS = new Limits(2, 0);
  
  public static final ReflectionFormatter INSTANCE;
  public static final boolean REFLECTION_AVAILABLE;
  
  static {
    // Use the extended implementation when it can be instantiated, else fall back to this one
    boolean available = false;
    ReflectionFormatter formatter;
    try {
      // Needs an accessible no-argument constructor. Any Throwable, errors included, selects the
      // base class and leaves REFLECTION_AVAILABLE false.
      formatter = (ReflectionFormatter) ExtendedReflectionFormatter.class.newInstance();
      available = true;
    } catch (Throwable throwable) {
      formatter = new ReflectionFormatter();
    }
    
    INSTANCE = formatter;
    REFLECTION_AVAILABLE = available;
  }
  
  public static String format(Object object) {
    return formatFields(object);
  }
  
  public static String formatFields(Object object) {
    StringBuilder builder = new StringBuilder();
    try {
      // getFields covers public fields only, static and inherited ones included, in no fixed
      // order.
      for (Field field : object.getClass().getFields()) {
        Object value = field.get(object);
        if (value != null) {
          String text;
          if ((value instanceof Date)) {
            text = formatTimestamp(((Date)value).getTime());
          } else if ((value instanceof Long)) {
            text = formatTimestamp(((Long)value).longValue());
          } else {
            text = String.valueOf(value);
          }
          if (text != null) {
            if (builder.length() > 0) {
              builder.append(",");
            }
            builder.append(field.getName()).append("='").append(text).append("'");
          }
        }
      }
    } catch (Throwable throwable) {}
    // Runs even when the loop stopped early on a failure, so the fields already appended are still
    // wrapped and returned.
    builder.insert(0, object.getClass().getSimpleName() + "(");
    return builder.append(")").toString();
  }
  
  public static String formatTimestamp(long time) {
    // Long.MIN_VALUE and Long.MAX_VALUE serve as open bounds, as in DEFAULT_FILTER, and yield null
    // so the field is left out.
    if ((time != Long.MAX_VALUE) && (time != Long.MIN_VALUE)) {
      return DateText.formatMillis(time);
    }
    return null;
  }
  
  public static ReflectionFormatter getInstance() {
    return INSTANCE;
  }
  
  public List findMatches(Filter filter) {
    return Collections.EMPTY_LIST;
  }
  
  public Limits getLimits(String name, LimitContext.Kind kind) {
    return DEFAULT_LIMITS;
  }
  
  public static final class Filter
  {
    public static final Filter DEFAULT_FILTER = new Filter(null, null, Long.MIN_VALUE, Long.MAX_VALUE, false);
    public final boolean exact;
    
    public final String name;
    public final long maxTime;
    public final long minTime;
    public final String type;
    
    public Filter(String name, String type, long minTime, long maxTime, boolean exact)
    {
      this.name = name;
      this.type = type;
      this.minTime = minTime;
      this.maxTime = maxTime;
      this.exact = exact;
    }
    
    public static Filter getDefault() {
      return DEFAULT_FILTER;
    }
    
    public static Filter ofName(String name) {
      return DEFAULT_FILTER.withName(name);
    }
    
    /**
     * Tries EqualityChecks.areSame first, then equals when first is non-null; a null first never
     * matches a non-null second.
     */
    public static boolean valuesMatch(String first, String second) {
      boolean same = EqualityChecks.areSame(first, second);
      if (!same) {
        if ((first != null) && (first.equals(second))) {
          return true;
        }
        return false;
      }
      return true;
    }
    
    public boolean equals(Object object) {
      if ((object instanceof Filter)) {
        return matches((Filter)object);
      }
      return false;
    }
    
    /**
     * The type hash is folded in only when type is non-null, and each long adds its low and high
     * 32 bits separately.
     */
    public int hashCode() {
      String str = this.name;
      int i;
      if (str != null) {
        i = str.hashCode();
      } else {
        i = 0;
      }
      int j = i;
      String str2 = this.type;
      if (str2 != null) {
        j = 31 * i + str2.hashCode();
      }
      return ((((j * 31 + (int) this.minTime) * 31 + (int) (this.minTime >>> 32)) * 31 + (int) this.maxTime) * 31 + (int) (this.maxTime >>> 32)) * 31 + (this.exact ? 1 : 0);
    }
    
    public boolean matches(Filter other) {
      return EqualityChecks.areSame(this, other)
          || other != null
          && valuesMatch(this.name, other.name)
          && valuesMatch(this.type, other.type)
          && this.minTime == other.minTime
          && this.maxTime == other.maxTime
          && this.exact == other.exact;
    }
    
    /**
     * Returns a new Filter with only the name replaced, leaving this one unchanged.
     */
    public Filter withName(String name) {
      return new Filter(name, this.type, this.minTime, this.maxTime, this.exact);
    }
    
    public String toString() {
      return ReflectionFormatter.format(this);
    }
  }
  
  public static final class Limits
  {
    public final int maxDepth;
    public final int maxItems;
    
    public Limits(int maxItems, int maxDepth)
    {
      this.maxItems = maxItems;
      this.maxDepth = maxDepth;
    }
    
    public String toString() {
      return ReflectionFormatter.format(this);
    }
  }
}
