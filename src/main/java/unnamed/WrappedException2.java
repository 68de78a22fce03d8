/*
 * An IllegalArgumentFailure that carries only a wrapped cause, passed straight to its superclass.
 */
package unnamed;

public class WrappedException2 extends IllegalArgumentFailure {
   public WrappedException2(Throwable cause) {
      super(cause);
   }
}
