package unnamed;

/** Holds a theme attribute resource id. */
public abstract class ThemeAttributes {

  /**
   * Compile-time constant, so callers get this value inlined when they are compiled.
   */
  public static final int themeAttribute = 2130772034;
}
