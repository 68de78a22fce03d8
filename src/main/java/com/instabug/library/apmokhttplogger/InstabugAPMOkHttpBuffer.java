/*
 * Captures a response body's buffered source at construction, after calling V on it with
 * Integer.MAX_VALUE, and keeps its buffer for later text and size queries.
 */
package com.instabug.library.apmokhttplogger;

import bh.c0_2;

import com.instabug.library.networkv2.BodyBufferHelper;

import java.nio.charset.Charset;

import ph.b_2;
import ph.d_2;

class InstabugAPMOkHttpBuffer {
    private final b_2 buffer;

    public InstabugAPMOkHttpBuffer(c0_2 response) {
        d_2 bufferedSource = response.e().k();
        bufferedSource.V(Integer.MAX_VALUE);
        buffer = bufferedSource.a();
    }

    public String getBody() {
        // Bodies that BodyBufferHelper rejects are replaced by a fixed message; others are decoded
        // as UTF-8 from a clone.
        if (!BodyBufferHelper.isBodySizeAllowed(buffer.U())) {
            return "body omitted due to its large size > 1MB";
        } else {
            Charset charset = Charset.forName("UTF-8");
            return buffer.clone().W0(charset);
        }
    }

    public long getSize() {
        return buffer.U();
    }
}
