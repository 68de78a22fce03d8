/*
 * A calendar property named LOCATION, built with the default property factories, whose text value
 * is kept in a mutable field.
 */
package unnamed;

public class LocationParameter extends CalendarProperty implements TextValue {
   /**
    * Null until setValue is called.
    */
   public String value;

   public LocationParameter() {
      super("LOCATION", PropertyFactories.getDefault());
   }

   @Override
   public final String getValue() {
      return this.value;
   }

   @Override
   public final void setValue(String value) {
      this.value = value;
   }
}
