/*
 * Writes one value through a cursor opened by name(): a null value opens nothing, otherwise the
 * subclass fills the cursor in writeValue, step is called and the cursor is closed.
 */
package unnamed;

public abstract class TextAttribute {
   public abstract String name();

   public final void write(ResourceOpener db, Object value) {
      db.getClass();
      if (value == null) {
         return;
      }
      RowCursor it = db.open(this.name());

      try {
         this.writeValue(it, value);
         it.step();
      } catch (Throwable error) {
         // On failure the cursor is closed with the error passed in, and the error is then
         // rethrown.
         try {
            throw error;
         } finally {
            AutoCloseables.closeFinally(it, error);
         }
      }

      AutoCloseables.closeFinally(it, null);
   }

   public abstract void writeValue(RowCursor cursor, Object value);
}
