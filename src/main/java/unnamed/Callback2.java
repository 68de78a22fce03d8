package unnamed;

// Callback that receives a single value.
public interface Callback2
{
    /**
     * @param value The value passed to the callback.
     */
    void accept(j4b value);
}
