/*
 * Supplies one shared stateless Transformer whose transform returns the same DecodedResource
 * object it received and ignores the options.
 */
package unnamed;

/**
 * Transformer that returns the given resource unchanged.
 */
public class IdentityTransformer implements Transformer {
  public static final IdentityTransformer INSTANCE = new IdentityTransformer();

  public static Transformer getInstance() {
    return INSTANCE;
  }

  @Override
  public DecodedResource transform(
      DecodedResource decodedResource,
      DecodeOptions options
  ) {
    return decodedResource;
  }
}
