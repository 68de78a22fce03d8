/*
 * Passes its property name and parameters unchanged to AbstractSimpleProperty.
 */
package unnamed;

public class LoadingException
extends AbstractSimpleProperty
{
    public LoadingException(String propertyName, CalendarParameters parameters)
    {
        super(propertyName, parameters);
    }
}
