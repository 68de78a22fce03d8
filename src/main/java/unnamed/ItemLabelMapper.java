package unnamed;

/**
 * Maps each envelope item to its label for the joined type-1 trailer frame.
 */
public final class ItemLabelMapper extends LambdaBase implements yt2 {
    public static final ItemLabelMapper INSTANCE = new ItemLabelMapper();

    public ItemLabelMapper() {
        super(1);
    }

    public final CharSequence invoke(EnvelopeItem ref) {
        return ref.getLabel();
    }

    @Override
    public Object invoke(Object o) {
        return invoke((EnvelopeItem) o);
    }
}
