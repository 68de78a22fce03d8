/*
 * Declares what a connection strategy must provide: building an HttpURLConnection for a Request,
 * configuring it, reporting its content type, turning the reply into a RequestResponse, and
 * turning a server error reply into a Throwable that is returned rather than thrown.
 */
package ai.belmetor.library.networkv2.connection;

import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public interface ConnectionHandler {

    HttpURLConnection create(Request request) throws IOException, InvalidKeyException, NoSuchAlgorithmException;

    HttpURLConnection setupConnection(HttpURLConnection connection, Request request) throws IOException;

    String getContentType();

    RequestResponse handleResponse(HttpURLConnection connection, Request request) throws IOException;

    Throwable handleServerError(HttpURLConnection connection) throws IOException, JSONException;
}
