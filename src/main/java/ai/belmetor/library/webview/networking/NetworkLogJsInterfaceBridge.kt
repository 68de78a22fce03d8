/*
 * Carries network activity from pages in an Android WebView to Kotlin code. buildMonitorScript
 * returns JavaScript that, once evaluated in a page, wraps XMLHttpRequest and fetch and reports
 * each request start, completion and failure through the object it finds at window.network_log.
 * Start and completion events arrive as JSON in onLogReceived, are mapped to a
 * NetworkLogModel.Builder and go to the delegate's forwardLog. Failures arrive only as a short
 * text in onLogFailed and go to reportError. For events to reach Kotlin, an instance has to be
 * registered on the WebView under JS_INTERFACE_NAME; otherwise the script drops each event after a
 * console warning.
 */
package ai.belmetor.library.webview.networking

import ai.belmetor.library.map.Mapper
import ai.belmetor.library.networkinterception.NetworkInterceptionExternalServiceLocator
import ai.belmetor.library.networkinterception.delegate.validate.BodyTextConverter
import ai.belmetor.library.networkinterception.model.NetworkLogModel
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.getOrLogAndReport

import android.webkit.JavascriptInterface

internal class NetworkLogJsInterfaceBridge(
    private val delegate: NetworkLogDelegate,
    private val mapper: Mapper<String, NetworkLogModel.Builder>,
) {
    /**
     * Receives the text the script builds for a request_error event, not a JSON payload. That text
     * is the first present value of: 'server_error' when serverErrorMessage is true, a string
     * serverErrorMessage, the errorDomain, 'HTTP <code>' for a finite responseCode, and otherwise
     * 'request_error'. For example, an XHR that times out carries errorDomain 'timeout', so this
     * method gets "timeout", and the URL, method and duration of that request are not passed here.
     * It also gets "Bridge Error: " plus the exception text when serializing a message throws
     * inside the script.
     */
    @JavascriptInterface
    fun onLogFailed(error: String) {
        // The text is handed to the delegate unchanged; nothing is parsed, filtered or
        // rate-limited on this side.
        delegate.reportError(error)
    }

    /**
     * Receives the whole serialized message for request_start and request_complete events. That is
     * an object with type 'network', the event name, and a data object holding url, method,
     * bodies, sizes, headers and timings. On completion it also holds the status, response
     * headers, content type, gqlQueryName and serverErrorMessage. By the time they get here,
     * bodies may already have been replaced in the page by the file placeholder or by the size
     * placeholder.
     */
    @JavascriptInterface
    fun onLogReceived(json: String) {
        // Wrapping the mapping captures any exception from mapper.map as a failed Result, so a
        // malformed or unexpected payload does not escape this callback into the WebView's bridge
        // thread. getOrLogAndReport is given null as its fallback value, and the also block below
        // treats a null result as a parse failure.
        runCatching {
            // The mapper yields a NetworkLogModel.Builder, so the delegate receives an unbuilt
            // model rather than a finished NetworkLogModel.
            mapper.map(json)
        }.getOrLogAndReport(null, "Failed to parse network log", true).also {
            // also runs on the value whether mapping succeeded or not, so both outcomes are
            // handled in this one block; nothing is returned to the page either way.
            if (it != null) {
                // Only a non-null builder reaches the delegate. A request normally leads to two
                // calls here: one for request_start and one for request_complete, both carrying
                // the same URL and start time. Nothing on this side pairs the two calls.
                delegate.forwardLog(it)
            } else {
                // Logs under the same 'Belmetor-WebView' text the script uses for its console
                // warning. The message is fixed and does not include the JSON that failed to map.
                BelmetorSDKLogger.e("Belmetor-WebView", "Something error while parsing json")
            }
        }
    }

    /**
     * Everything here is static, so the script can be built and injected without a bridge
     * instance. The size limit and the placeholder are read when buildMonitorScript runs and are
     * fixed into the script text at that moment.
     */
    companion object {
        /**
         * The script never reads this constant; it looks up window.network_log by that literal
         * name. Renaming the constant without editing the script leaves every event undelivered.
         */
        const val JS_INTERFACE_NAME = "network_log"

        /**
         * Recomputed from the current limit on each access. It is interpolated inside double
         * quotes in the script without escaping, so the text from BodyTextConverter must contain
         * no double quote, backslash or line break, or the generated JavaScript will not parse.
         * The page returns this text in place of any body whose computed size is over
         * MAX_BODY_SIZE.
         */
        private val sizeExceededPlaceholder: String
            get() = BodyTextConverter.sizeLimitMessage(maxBodySizeBytes)

        /**
         * Read from the configuration provider on every access, with no caching, and written into
         * the script as a bare number, for example MAX_BODY_SIZE = 1000. In the page, text bodies
         * are measured by string length in characters, not bytes. With that limit, a
         * 1500-character JSON body becomes the placeholder and a 1000-character one is kept, since
         * only sizes strictly greater than the limit are replaced. A size of 0 or null skips the
         * check entirely.
         */
        private val maxBodySizeBytes: Long
            get() = NetworkInterceptionExternalServiceLocator.getConfigurationProvider()
                .v2MaxAllowedBodySizeBytes

        /**
         * The returned script initializes once per page: a window flag stops repeat injection, and
         * separate flags on the XHR prototype and on the wrapped fetch prevent double wrapping.
         * XHR open records method and URL and clears headers, setRequestHeader stores lowercased
         * names, and send reports request_start and adds load, error, abort and timeout listeners
         * once per XHR object. The fetch wrapper returns the original promise unchanged and reads
         * response text from a clone. File-like or unreadable responses are not read, and their
         * size comes from Content-Length.
         */
        fun buildMonitorScript(): String = """
(function() {
  // Idempotency guard - prevent duplicate initialization
  if (window.__belmetor_network_monitor_initialized) {
    return;
  }
  window.__belmetor_network_monitor_initialized = true;

  class WebViewNetworkMonitor {
  constructor() {
    // File handling configuration
    this.FILE_CONTENT_PLACEHOLDER = "multipart body was omitted";
    this.MAX_BODY_SIZE = $maxBodySizeBytes;
    this.SIZE_EXCEEDED_PLACEHOLDER = "$sizeExceededPlaceholder";
    this.setupXHRMonitoring(); // Complementary monitoring for XHR/fetch
   //this.setupPerformanceMonitoring();  
    }

  setupPerformanceMonitoring() {
    // Process existing entries immediately
    this.processExistingEntries();

    // Set up observer for new entries
    if (window.PerformanceObserver) {
      const observer = new PerformanceObserver((list) => {
        list.getEntries().forEach(entry => {
          this.processResourceTimingEntry(entry);
        });
      });

      // Start observing resource timing entries
      observer.observe({ entryTypes: ['resource'] });
    }
  }

  processExistingEntries() {
    // Get all existing resource timing entries
    const entries = performance.getEntriesByType('resource');
    entries.forEach(entry => {
      this.processResourceTimingEntry(entry);
    });
  }

  processResourceTimingEntry(entry) {
     const data = {
      url: entry.name,
      method: this.getRequestMethod(entry),
      requestBodySize: entry.transferSize || 0,
      responseBodySize: entry.encodedBodySize || 0,
      responseCode: this.getResponseStatus(entry),
      startTime: entry.startTime,
      duration: entry.duration,
      // initiatorType: entry.initiatorType,
      // nextHopProtocol: entry.nextHopProtocol,
      // timing: {
      //   dnsLookup: entry.domainLookupEnd - entry.domainLookupStart,
      //   tcpConnection: entry.connectEnd - entry.connectStart,
      //   sslNegotiation: entry.secureConnectionStart ?
      //     entry.connectEnd - entry.secureConnectionStart : 0,
      //   timeToFirstByte: entry.responseStart - entry.requestStart,
      //   contentDownload: entry.responseEnd - entry.responseStart,
      //   total: entry.duration,
      // },
      // performance: {
      //   navigationType: performance.navigation.type,
      //   redirectCount: performance.navigation.redirectCount,
      //   pageLoadTime: performance.timing.loadEventEnd - performance.timing.navigationStart,
      // },

    };
    this.notifyNative({
      type: 'network',
      event: 'resource_timing',
      data: data,
    });
  }

  setupXHRMonitoring() {
    const self = this;

    function parseResponseHeaders(raw) {
      const headers = {};
      if (!raw) return headers;
      try {
        raw.trim().split(/\r?\n/).forEach(line => {
          const index = line.indexOf(':');
          if (index > -1) {
            const key = line.slice(0, index).trim();
            const val = line.slice(index + 1).trim();
            headers[key] = val;
          }
        });
      } catch (_) {}
      return headers;
    }

    function readResponseText(xhr) {
      try {
        const rt = xhr.responseType;
        if (rt === '' || rt === 'text') return xhr.responseText;
        return null;
      } catch (_) {
        return null;
      }
    }

    // ===== XHR: patch the prototype (preserves identity, static constants, instanceof) =====
    const XHRProto = window.XMLHttpRequest && window.XMLHttpRequest.prototype;
    if (XHRProto && !XHRProto.__belmetor_patched) {
      const originalOpen = XHRProto.open;
      const originalSend = XHRProto.send;
      const originalSetRequestHeader = XHRProto.setRequestHeader;

      XHRProto.setRequestHeader = function (name, value) {
        try {
          const s = this._belmetor || (this._belmetor = {});
          s.requestHeaders = s.requestHeaders || {};
          s.requestHeaders[String(name).toLowerCase()] = value;
        } catch (_) {}
        return originalSetRequestHeader.apply(this, arguments);
      };

      XHRProto.open = function (method, url) {
        try {
          const s = this._belmetor || (this._belmetor = {});
          s.method = method;
          s.url = url;
          s.requestHeaders = {};
        } catch (_) {}
        return originalOpen.apply(this, arguments);
      };

      XHRProto.send = function (body) {
        try {
          const s = this._belmetor || (this._belmetor = {});
          s.requestBody = body;
          s.requestBodySize = self.getBodySize(body);
          s.startTime = Date.now();

          self.notifyNative({
            type: 'network',
            event: 'request_start',
            data: {
              url: s.url,
              method: s.method,
              requestBody: self.getSanitizedBody(s.requestBody, self.isFileUpload(s.requestHeaders || {}, s.requestBody), s.requestBodySize),
              requestBodySize: s.requestBodySize,
              requestHeaders: s.requestHeaders || {},
              startTime: s.startTime,
            },
          });

          if (!s.listenersAdded) {
            s.listenersAdded = true;

            this.addEventListener('load', function () {
              try {
                const st = this._belmetor || {};
                const duration = Date.now() - (st.startTime || Date.now());
                const responseBody = readResponseText(this);
                const responseBodySize = responseBody ? responseBody.length : 0;
                const isFileResponse = self.isFileDownload(this.getResponseHeader('Content-Type'), parseResponseHeaders(this.getAllResponseHeaders()));
                self.notifyNative({
                  type: 'network',
                  event: 'request_complete',
                  data: {
                    url: st.url,
                    method: st.method,
                    requestBody: self.getSanitizedBody(st.requestBody, self.isFileUpload(st.requestHeaders || {}, st.requestBody), st.requestBodySize),
                    requestBodySize: st.requestBodySize,
                    requestHeaders: st.requestHeaders || {},
                    responseBody: self.getSanitizedBody(responseBody, isFileResponse, responseBodySize),
                    responseBodySize: responseBodySize,
                    responseCode: this.status,
                    responseHeaders: parseResponseHeaders(this.getAllResponseHeaders()),
                    contentType: this.getResponseHeader('Content-Type'),
                    errorDomain: null,
                    errorCode: null,
                    startTime: st.startTime,
                    duration: duration,
                    gqlQueryName: self.extractGQLQueryName(st.requestBody),
                    serverErrorMessage: self.extractServerError(responseBody),
                  },
                });
              } catch (_) {}
            });

            const notifyError = function (xhr, evtType) {
              try {
                const st = xhr._belmetor || {};
                const duration = Date.now() - (st.startTime || Date.now());
                self.notifyNative({
                  type: 'network',
                  event: 'request_error',
                  data: {
                    url: st.url,
                    method: st.method,
                    requestBody: self.getSanitizedBody(st.requestBody, self.isFileUpload(st.requestHeaders || {}, st.requestBody), st.requestBodySize),
                    requestBodySize: st.requestBodySize,
                    requestHeaders: st.requestHeaders || {},
                    errorDomain: evtType,
                    errorCode: xhr.status || null,
                    startTime: st.startTime,
                    duration: duration,
                  },
                });
              } catch (_) {}
            };

            this.addEventListener('error', function () { notifyError(this, 'error'); });
            this.addEventListener('abort', function () { notifyError(this, 'abort'); });
            this.addEventListener('timeout', function () { notifyError(this, 'timeout'); });
          }
        } catch (_) {}
        return originalSend.apply(this, arguments);
      };

      XHRProto.__belmetor_patched = true;
    }

    // ===== fetch: transparent and non-blocking =====
    // The caller always receives the original, untouched promise; the body is
    // read from a clone on a detached branch, so we never delay, reject, or
    // consume the app's own request.
    const originalFetch = window.fetch;
    if (typeof originalFetch === 'function' && !originalFetch.__belmetor_patched) {
      const patchedFetch = function (input, init) {
        init = init || {};
        const startTime = Date.now();
        const url = typeof input === 'string' ? input : (input && input.url);
        const method = init.method || (typeof input === 'string' ? 'GET' : (input && input.method));
        const requestBody = init.body;
        let requestBodySize = 0;
        let isFileRequest = false;
        try {
          requestBodySize = self.getBodySize(requestBody);
          isFileRequest = self.isFileUpload(init.headers || {}, requestBody);
          self.notifyNative({
            type: 'network',
            event: 'request_start',
            data: {
              url: url,
              method: method,
              requestBody: self.getSanitizedBody(requestBody, isFileRequest, requestBodySize),
              requestBodySize: requestBodySize,
              requestHeaders: init.headers || {},
              startTime: startTime,
            },
          });
        } catch (_) {}

        let responsePromise;
        try {
          responsePromise = originalFetch.apply(this, arguments);
        } catch (error) {
          try {
            self.notifyNative({
              type: 'network',
              event: 'request_error',
              data: {
                url: url,
                method: method,
                requestBody: self.getSanitizedBody(requestBody, isFileRequest, requestBodySize),
                requestBodySize: requestBodySize,
                errorDomain: error && error.name,
                errorCode: error && error.code,
                requestHeaders: init.headers || {},
                startTime: startTime,
                duration: Date.now() - startTime,
              },
            });
          } catch (_) {}
          throw error;
        }

        responsePromise.then(function (response) {
          try {
            const contentType = response.headers.get('Content-Type');
            const responseHeaders = Object.fromEntries(response.headers.entries());
            const isFileResponse = self.isFileDownload(contentType, responseHeaders);
            const headerLen = response.headers.get('Content-Length');
            const declaredSize = headerLen ? parseInt(headerLen, 10) : 0;

            const finalize = function (responseBody, responseBodySize) {
              try {
                self.notifyNative({
                  type: 'network',
                  event: 'request_complete',
                  data: {
                    url: url,
                    method: method,
                    requestBody: self.getSanitizedBody(requestBody, isFileRequest, requestBodySize),
                    requestBodySize: requestBodySize,
                    responseBody: self.getSanitizedBody(responseBody, isFileResponse, responseBodySize),
                    responseBodySize: responseBodySize,
                    responseCode: response.status,
                    requestHeaders: init.headers || {},
                    responseHeaders: responseHeaders,
                    contentType: contentType,
                    startTime: startTime,
                    duration: Date.now() - startTime,
                    gqlQueryName: self.extractGQLQueryName(requestBody),
                    serverErrorMessage: self.extractServerError(responseBody),
                    errorDomain: null,
                    errorCode: null,
                  },
                });
              } catch (_) {}
            };

            if (!isFileResponse) {
              let clone = null;
              try { clone = response.clone(); } catch (_) { clone = null; }
              if (clone) {
                clone.text().then(function (body) {
                  finalize(body, body ? body.length : declaredSize);
                }, function () {
                  finalize(null, declaredSize);
                });
              } else {
                finalize(null, declaredSize);
              }
            } else {
              finalize(null, declaredSize);
            }
          } catch (_) {}
        }, function (error) {
          try {
            self.notifyNative({
              type: 'network',
              event: 'request_error',
              data: {
                url: url,
                method: method,
                requestBody: self.getSanitizedBody(requestBody, isFileRequest, requestBodySize),
                requestBodySize: requestBodySize,
                errorDomain: error && error.name,
                errorCode: error && error.code,
                requestHeaders: init.headers || {},
                startTime: startTime,
                duration: Date.now() - startTime,
              },
            });
          } catch (_) {}
        });

        return responsePromise;
      };
      try {
        patchedFetch.__belmetor_patched = true;
        window.fetch = patchedFetch;
      } catch (_) {}
    }
  }

  getRequestMethod(entry) {
    return entry.requestMethod || 'GET';
  }

  getResponseStatus(entry) {
    return entry.responseStatus || 200;
  }

  extractGQLQueryName(requestBody) {
    try {
      const data = JSON.parse(requestBody);
      return data?.operationName || null;
    } catch (e) {
      return null;
    }
  }

  extractServerError(responseBody) {
    try {
      const data = JSON.parse(responseBody);
      return data?.errors && data.errors?.length > 0;
    } catch (e) {
      return null;
    }
  }

  // Robust body size calculator for common body types
  getBodySize(body) {
    if (!body) return 0;
    if (typeof body === 'string') return body.length;
    if (body instanceof Blob) return body.size;
    if (body instanceof ArrayBuffer) return body.byteLength;
    if (body instanceof FormData) {
      let size = 0;
      body.forEach(value => {
        if (typeof value === 'string') {
          size += value.length;
        } else if (value instanceof Blob) {
          size += value.size;
        }
      });
      return size;
    }
    if (body instanceof URLSearchParams) return body.toString().length;
    try {
      return JSON.stringify(body).length;
    } catch (_) {
      return 0;
    }
  }

  // Helper methods to detect and handle file operations
  isFileUpload(headers, body) {
    // Check for file upload indicators
    const contentType = headers['content-type'] || headers['Content-Type'] || '';
    return contentType.includes('multipart/form-data') || 
           contentType.includes('application/octet-stream') ||
           (body instanceof FormData && this.hasFileInFormData(body));
  }

  isFileDownload(contentType, responseHeaders) {
    // Check for file download indicators
    const contentTypeHeader = contentType || '';
    const contentDisposition = responseHeaders['content-disposition'] || responseHeaders['Content-Disposition'] || '';
    
    return contentTypeHeader.includes('application/octet-stream') ||
           contentTypeHeader.includes('application/pdf') ||
           contentTypeHeader.includes('image/') ||
           contentTypeHeader.includes('video/') ||
           contentTypeHeader.includes('audio/') ||
           contentDisposition.includes('attachment') ||
           contentDisposition.includes('filename');
  }

  hasFileInFormData(formData) {
    // Check if FormData contains file objects
    let hasFile = false;
    formData.forEach(value => {
      if (value instanceof File || value instanceof Blob) {
        hasFile = true;
      }
    });
    return hasFile;
  }

  getSanitizedBody(body, shouldExclude, bodySize = null) {
    // First check if it should be excluded (file handling)
    if (shouldExclude) {
      return this.FILE_CONTENT_PLACEHOLDER;
    }
    
    // Then check size limit using the provided bodySize
    if (bodySize && bodySize > this.MAX_BODY_SIZE) {
      return this.SIZE_EXCEEDED_PLACEHOLDER;
    }
    
    return body;
  }

  // >>> UPDATED: centralized bridge call here
  notifyNative(message) {
  const bridge = window.network_log; 
  if (!bridge) { try { console.warn('Belmetor-WebView: native bridge not available'); } catch(_){}; return; }
    try {
      const jsonStr = JSON.stringify(message);
        if (message && message.event === 'request_error') {
        const d = (message && message.data) || {};
        const code = Number(d.responseCode);
        const errorText =
        (d.serverErrorMessage === true
        ? 'server_error'
        : (typeof d.serverErrorMessage === 'string' ? d.serverErrorMessage : null)) ||
        d.errorDomain ||
        (Number.isFinite(code) ? 'HTTP ' + code : 'request_error');
        if (window.network_log && window.network_log.onLogFailed) {
          window.network_log.onLogFailed(errorText);
        }
      } else {
        if (window.network_log && window.network_log.onLogReceived) {
          window.network_log.onLogReceived(jsonStr);
        }
      }
    } catch (e) {
      if (bridge && bridge.onLogFailed) {
          bridge.onLogFailed("Bridge Error: " + e.toString());
      }
    }
  }
}

  const networkMonitor = new WebViewNetworkMonitor();
})();
"""
    }
}
