package unnamed;

/**
 * Supplies the locator's config handler for the manager's lazy field.
 */
public final class FatalHangsHandlerProvider extends LambdaBase implements Producer {
    public static final FatalHangsHandlerProvider INSTANCE = new FatalHangsHandlerProvider();

    public FatalHangsHandlerProvider() {
        super(0);
    }

    @Override
    public final FatalHangsConfigHandler invoke() {
        return FatalHangsServiceLocator.INSTANCE.getConfigHandler();
    }
}
