/*
 * Holds one key and its value for a Request header or parameter, keeping the value in its original
 * type.
 */
package ai.belmetor.library.networkv2.request;

public class RequestParameter<T> {
    private final String key;
    private final T value;

    public RequestParameter(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
