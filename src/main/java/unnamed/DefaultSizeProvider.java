/*
 * Supplies a default size of 48 by 48, packed by UiSize.of into a long.
 */
package unnamed;

public interface DefaultSizeProvider {
   default long getDefaultSize() {
      return UiSize.of(UiOffset.of(48.0f), UiOffset.of(48.0f));
   }
}
