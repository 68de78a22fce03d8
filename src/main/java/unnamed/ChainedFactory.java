/*
 * Builds a sanitizer chain from two factories, choosing its contents by an integer mode that
 * arrives through the generic create entry point.
 */
package unnamed;

import ai.belmetor.library.factory.ParameterizedFactory;

public final class ChainedFactory implements ParameterizedFactory {
   public final PrimaryFactory firstFactory;
   public final SecondaryFactory secondFactory;

    public ChainedFactory(PrimaryFactory firstFactory, SecondaryFactory secondFactory) {
      super();
      this.firstFactory = firstFactory;
      this.secondFactory = secondFactory;
   }

   public ChainedHandler createChain(int mode) {
      SanitizerChain chain = new SanitizerChain();
      // Mode 2 adds the first factory's sanitizer before the second's. Any other mode gives a
      // chain holding only the second factory's sanitizer.
      if (mode == 2) {
         chain.addSanitizer(firstFactory.create());
      }
      chain.addSanitizer(secondFactory.create());
      return chain;
   }

    @Override
   public Object create(Object value) {
      // The argument must be a Number; anything else throws ClassCastException.
      int mode = ((Number)value).intValue();
      return this.createChain(mode);
   }
}
