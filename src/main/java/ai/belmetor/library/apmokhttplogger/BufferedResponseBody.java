package ai.belmetor.library.apmokhttplogger;

import ai.belmetor.library.networkv2.BodyBufferHelper;

import java.nio.charset.Charset;

import okhttp3.ResponseBody;

import unnamed.BufferedSource2;
import unnamed.ContentBuffer;

/**
 * A temp body class that accepts response body and copy it while keeping the original response
 * complete
 */
class BufferedResponseBody {
    private final ContentBuffer buffer;

    public BufferedResponseBody(ResponseBody responseBody) {
        BufferedSource2 source = responseBody.source();
        // Loads up to Integer.MAX_VALUE bytes into the source's own buffer without consuming them,
        // so the app can still read the full body.
        source.request(2147483647L); // Buffer the body.
        buffer = source.buffer();
    }

    /**
     * @return Buffered body, or a placeholder message if the body is too large
     */
    public String readBody() {
        if (!BodyBufferHelper.isBodySizeAllowed(buffer.size())) {
            return "Body omitted due to its large size > 1MB";
        }

        Charset charset = Charset.forName("UTF-8");
        // Reads from a clone so the shared buffer is not drained. The body is decoded as UTF-8
        // whatever charset the response declares.
        return this.buffer.clone().readString(charset);
    }

    public long getSize() {
        return this.buffer.size();
    }
}
