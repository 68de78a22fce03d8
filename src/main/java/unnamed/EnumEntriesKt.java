/*
 * Wraps an enum values array in an immutable list that serves as its entries.
 */
package unnamed;

public abstract class EnumEntriesKt {
  public static final EnumEntries enumEntries(Enum[] enumValues) {
    return new ImmutableEnumList(enumValues);
  }
}
