/*
 * Static helpers for the user-attributes exchange: they build a GET request to /users/attributes
 * that carries the email as a parameter and an optional ETag header, extract the response body as
 * a string, parse that text into a UserAttributes model, and turn a string map into a list of
 * UserAttribute objects.
 */
package ai.belmetor.library.networkv2.service.userattributes;

import ai.belmetor.library.model.UserAttributes;
import ai.belmetor.library.model.UserAttribute;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

abstract class UserAttributesRequests {

    public static Request buildUserAttributesRequest(String email, String eTag) {
        Request.Builder builder = new Request.Builder()
                .endpoint("/users/attributes")
                .type(1)
                .method("GET")
                .addParameter(new RequestParameter<>(
                        "email",
                        email
                ));

        // A null eTag produces a request without the If-Match header, carrying only the email
        // parameter.
        if (eTag != null) {
            builder.addHeader(new RequestParameter<>(
                    "If-Match",
                    eTag
            ));
        }
        return builder.build();
    }


    public static String extractResponseBody(RequestResponse response) {
        if (response != null && response.getResponseBody() != null) {
            // The body is cast to String, so a non-String body throws ClassCastException here.
            return (String) response.getResponseBody();
        } else {
            // A null response or null body falls back to an empty JSON object, so
            // parseUserAttributes still receives well-formed JSON text.
            return "{}";
        }
    }

    public static UserAttributes parseUserAttributes(String responseBody) throws JSONException {
        UserAttributes attributes = new UserAttributes();
        attributes.fromJson(responseBody);
        return attributes;
    }

    /**
     * Each map entry becomes one attribute built from its key and value, in the map's iteration
     * order; an empty map gives an empty list.
     */
    public static List<UserAttribute> toRequestParameters(Map<String, String> cachedAttributes) {
        List<UserAttribute> attributes = new ArrayList<>();
        for (Map.Entry<String, String> attr :
                cachedAttributes.entrySet()) {
            attributes.add(new UserAttribute.UserAttributeBuilder(
                    attr.getKey(),
                    attr.getValue()
            ).build());
        }
        return attributes;
    }
}
