/*
 * Reads and classifies HTTP headers from a map. toLowerCaseKeys copies a map with lowercased keys,
 * and every lc-prefixed helper looks up only lowercase key constants, so they expect a map that
 * has been through that copy first. Content-type checks match substrings ignoring case, and the
 * encoding checks compare whole values ignoring case. All of the checks return false when the
 * header is absent.
 */
package ai.belmetor.library.networkinterception.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.MapsKt;
import unnamed.NumberParsingKt;

import kotlin.text.StringsKt;

public final class HeaderExtKt {
    private static final String LC_GZIPPED_CONTENT_ENCODING = "gzip";
    private static final String LC_IDENTITY_CONTENT_ENCODING = "identity";
    private static final String LC_EVENT_STREAM_CONTENT_TYPE = "text/event-stream";
    private static final String LC_JSON_CONTENT_TYPE = "application/json";
    private static final String LC_PROTO_BUF_CONTENT_TYPE = "application/protobuf";
    private static final String LC_PROTO_BUF_X_CONTENT_TYPE = "application/x-protobuf";
    private static final String LC_OCTET_STREAM_CONTENT_TYPE = "application/octet-stream";

    private static final String LC_MULTI_PART_PREFIX = "multipart";
    private static final String LC_ACCEPT_RANGES_HEADER_KEY = "accept-ranges";

    private static final String LC_APOLLO_GQL_QUERY_HEADER_KEY = "x-apollo-operation-name";
    private static final String LC_CONTENT_LENGTH_KEY = "content-length";
    private static final String LC_CONTENT_TYPE_KEY = "content-type";
    private static final String LC_CONTENT_ENCODING_HEADER_KEY = "content-encoding";

    /**
     * Returns a copy of the headers with all keys converted to lowercase (using {@link
     * Locale#ROOT}), so that header keys can be compared regardless of their case, e.g.
     * "Content-Type" and "content-type".
     */
    public static final Map<String, String> toLowerCaseKeys(Map<String, String> headers) {
        // The capacity is sized from the entry count so the copy need not grow while it is filled.
        // If two keys differ only in case, the one visited last in the source map's iteration
        // order wins.
        Map<String, String> result = new LinkedHashMap(MapsKt.mapCapacity(headers.size()));
        for (String key : headers.keySet()) {
            String lcKey = key.toLowerCase(Locale.ROOT);
            result.put(lcKey, headers.get(key));
        }
        return result;
    }

    public static final boolean lcHasAcceptRangesHeader(Map<String, String> headers) {
        // Only the presence of the key is checked, and the header's value is ignored.
        return headers.containsKey(LC_ACCEPT_RANGES_HEADER_KEY);
    }

    public static final String lcApolloGQLQuery(Map<String, String> headers) {
        return headers.get(LC_APOLLO_GQL_QUERY_HEADER_KEY);
    }

    public static final Long lcContentLength(Map<String, String> headers) {
        String contentLengthStr = headers.get(LC_CONTENT_LENGTH_KEY);
        if (contentLengthStr != null) {
            // A present header is passed as text to the shared number parser, and an absent header
            // yields null without parsing.
            return NumberParsingKt.parseLong(contentLengthStr);
        } else {
            return null;
        }
    }

    public static final String lcContentType(Map<String, String> headers) {
        return headers.get(LC_CONTENT_TYPE_KEY);
    }

    public static final String lcContentEncoding(Map<String, String> headers) {
        return headers.get(LC_CONTENT_ENCODING_HEADER_KEY);
    }

    public static final boolean lcIsEventStream(Map<String, String> headers) {
        String contentType = lcContentType(headers);
        // Substring matching lets parameters follow the type, so "text/event-stream;
        // charset=utf-8" still counts.
        return contentType != null
                ? StringsKt.contains(
                        contentType, LC_EVENT_STREAM_CONTENT_TYPE, true)
                : false;
    }

    public static final boolean lcIsOctetStream(Map<String, String> headers) {
        String contentType = lcContentType(headers);
        return contentType != null
                ? StringsKt.contains(
                        contentType, LC_OCTET_STREAM_CONTENT_TYPE, true)
                : false;
    }

    public static final boolean lcIsFileDownload(Map<String, String> headers) {
        // && binds tighter than ||, so this is octet-stream OR (accept-ranges present AND not
        // JSON). A JSON body with accept-ranges is not a download unless it is also octet-stream.
        return lcIsOctetStream(headers)
                || lcHasAcceptRangesHeader(headers)
                        && !lcIsJsonContentType(headers);
    }

    public static final boolean lcIsJsonContentType(Map<String, String> headers) {
        String contentType = lcContentType(headers);
        return contentType != null
                ? StringsKt.contains(contentType, LC_JSON_CONTENT_TYPE, true)
                : false;
    }

    public static final boolean lcIsProtobuf(Map<String, String> headers) {
        String contentType = lcContentType(headers);
        // Both types are checked because "application/x-protobuf" does not contain
        // "application/protobuf" as a substring.
        return contentType != null
                ? StringsKt.contains(contentType, LC_PROTO_BUF_CONTENT_TYPE, true)
                        || StringsKt.contains(
                                contentType, LC_PROTO_BUF_X_CONTENT_TYPE, true)
                : false;
    }

    public static final boolean lcIsGZipped(Map<String, String> headers) {
        String contentEncoding = lcContentEncoding(headers);
        // Whole-value comparison means a list such as "gzip, br" is not reported as gzipped.
        return contentEncoding != null
                ? StringsKt.equals(
                        contentEncoding, LC_GZIPPED_CONTENT_ENCODING, true)
                : false;
    }

    public static final boolean lcIsContentEncoded(Map<String, String> headers) {
        String encoding = lcContentEncoding(headers);
        // Any value other than identity counts, so "br" or "gzip" return true and "IDENTITY"
        // returns false.
        return encoding != null
                ? !StringsKt.equals(
                        encoding, LC_IDENTITY_CONTENT_ENCODING, true)
                : false;
    }

    public static final boolean lcIsMultiPart(Map<String, String> headers) {
        String contentType = lcContentType(headers);
        // Only the prefix is compared, so any multipart subtype such as "multipart/form-data;
        // boundary=x" matches.
        return contentType != null
                ? StringsKt.startsWith(
                        contentType, LC_MULTI_PART_PREFIX, true)
                : false;
    }
}
