/*
 * Adapts a SupportDatabase connection to ResourceOpener. open creates a DatabaseStatement for SQL
 * on that connection, and close closes the connection.
 */
package unnamed;

public final class ConnectionWrapper implements ResourceOpener {
   public final SupportDatabase connection;

   public ConnectionWrapper(SupportDatabase connection) {
      super();
      this.connection = connection;
   }

   public final SupportDatabase getConnection() {
      return this.connection;
   }

   @Override
   public void close() {
      try {
         this.connection.close();
      } catch (Throwable error) {
         // Any throwable from close propagates unchanged, including checked ones, even though
         // close declares none.
         throw sneakyThrow(error);
      }
   }

   @Override
   public DatabaseStatement open(String sql) {
      return DatabaseStatement.Companion.create(this.connection, sql);
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
