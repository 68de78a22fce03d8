/*
 * Throws a JsonSyntaxException whose message joins the four arguments in order; a null object is
 * appended as the text "null".
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.gson.JsonSyntaxException;

public final class JsonErrors {

    public static void throwSyntaxError(@NonNull String asap, int peer, @Nullable Object action, Object destination) {
        final JsonSyntaxException exception = new JsonSyntaxException(
                new StringBuilder(asap).append(peer).append(action).append(destination).toString()
        );
        throw exception;
    }
}
