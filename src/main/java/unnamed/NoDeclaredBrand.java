/*
 * Stateless Brand shared as INSTANCE; its toString returns the fixed text NoDeclaredBrand.
 */
package unnamed;

public final class NoDeclaredBrand implements Brand {
  public static final NoDeclaredBrand INSTANCE = new NoDeclaredBrand();

  @Override public String toString() { return "NoDeclaredBrand"; }
}
