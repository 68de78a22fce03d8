package unnamed;

public abstract class AbstractSimpleProperty extends CalendarProperty {

  /**
   * Static, so all subclasses share the one ParameterRegistrar instance.
   */
  public static final PropertyFactory FACTORY = new ParameterRegistrar();

  /**
   * Creates a new Property.
   *
   * @param name
   *          the property's name
   * @param parameters
   *          the property's parameters
   */
  public AbstractSimpleProperty(final String name, final CalendarParameters parameters) {
    super(name, parameters);
  }

  public static class ParameterRegistrar implements PropertyFactory {}
}
