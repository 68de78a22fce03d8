package unnamed;

/**
 * Binds a tag to a log action so each chunk from logChunked is logged under that tag.
 */
public final class ChunkLogAction extends LambdaBase implements UnaryFunction {
    public final BinaryInvokable action;
    public final String tag;

    public ChunkLogAction(BinaryInvokable binaryInvokable, String str) {
        super(1);
        this.action = binaryInvokable;
        this.tag = str;
    }

    public final void logChunk(String str) {
        this.action.invoke(this.tag, str);
    }

    @Override
    public Object invoke(Object obj) {
        logChunk((String) obj);
        return UnitValue.INSTANCE;
    }
}
