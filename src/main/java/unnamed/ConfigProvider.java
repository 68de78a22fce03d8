package unnamed;

/**
 * Supplies the locator's fatal hangs config for the manager's lazy field.
 */
public final class ConfigProvider extends LambdaBase implements Producer {
    public static final ConfigProvider INSTANCE = new ConfigProvider();

    public ConfigProvider() {
        super(0);
    }

    @Override
    public final FatalHangsConfig invoke() {
        return FatalHangsServiceLocator.INSTANCE.getConfig();
    }
}
