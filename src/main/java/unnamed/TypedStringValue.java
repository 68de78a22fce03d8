/*
 * ValueEnum of kind TYPE holding a string validated by StringChecks, which getValue returns.
 */
package unnamed;

public class TypedStringValue extends ValueEnum
{
    public String text;

    public TypedStringValue(String value)
    {
        super("TYPE", ValueTypes.stringType());
        this.text = StringChecks.checkValid(value);
    }

    @Override
    public final String getValue()
    {
        return this.text;
    }
}
