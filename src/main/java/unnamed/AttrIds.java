package unnamed;

/** Attribute resource id. */
public abstract class AttrIds {

  /**
   * static final int, so javac inlines the value into every caller.
   */
  public static final int ATTR_ID = 2130969087;

}
