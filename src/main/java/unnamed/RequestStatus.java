/*
 * Request status attribute whose value has up to three parts separated by semicolons: code,
 * description and extra data.
 */
package unnamed;

import java.util.StringTokenizer;

public class RequestStatus extends AttributeBase {
    public String statusCode;
    public String statusDescription;
    public String extraData;

    public RequestStatus() {
        super("REQUEST-STATUS", ItemType.getInstance());
    }

    @Override
    public final String toValueString() {
        StringBuffer value = new StringBuffer();

        // Null parts are left out together with their separator. Code "2.0" with description
        // "Success" gives "2.0;Success", and a null code with description "x" gives ";x".
        if (getStatusCode() != null) {
            value.append(getStatusCode());
        }

        if (getStatusDescription() != null) {
            value.append(';');
            value.append(getStatusDescription());
        }

        if (getExtraData() != null) {
            value.append(';');
            value.append(getExtraData());
        }

        return value.toString();
    }

    @Override
    public final void parseValue(String aValue) {
        // StringTokenizer skips empty tokens, so "2.0;;note" sets the description to "note".
        // Tokens past the third are dropped, and fields that get no token keep their earlier
        // values.
        StringTokenizer sTok = new StringTokenizer(aValue, ";");
        if (sTok.hasMoreTokens()) {
            statusCode = sTok.nextToken();
        }

        if (sTok.hasMoreTokens()) {
            statusDescription = sTok.nextToken();
        }

        if (sTok.hasMoreTokens()) {
            extraData = sTok.nextToken();
        }
    }

    public final String getStatusDescription() {
        return statusDescription;
    }

    public final String getExtraData() {
        return extraData;
    }

    public final String getStatusCode() {
        return statusCode;
    }
}
