package unnamed;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the claims of a JSON Web Token without checking its signature.
 */
public final class JwtUtils {

    private JwtUtils() {
    }

    /** Null when the token has no payload part or it is not base64url JSON. */
    public static JSONObject decodePayload(String jwt) {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
