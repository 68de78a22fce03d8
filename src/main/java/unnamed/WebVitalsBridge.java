/*
 * Measures web vitals inside a WebView by injecting a script and receiving its results through a
 * JavaScript interface. addJavascriptBridge registers this object under the name the script calls,
 * and attach stores the listener and evaluates the script. Both do nothing unless JavaScript is
 * enabled and the reported OS version is at least 26. Metric callbacks go to the stored listener,
 * while script failures go to diagnostics instead.
 */
package unnamed;

import ai.belmetor.library.diagnostics.IBGDiagnostics;
import ai.belmetor.library.util.DeviceStateProvider;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WebVitalsBridge implements WebViewSession{
    public static final Companion COMPANION = new Companion(null);
    /**
     * The script adds a script element that loads the web-vitals library, then registers CLS, FID
     * and LCP handlers with reportAllChanges, so each metric update calls the matching Java
     * method. A missing function, a missing library object or a failed load calls onError instead.
     */
    public static final String SCRIPT =
            "(function() {\n" +
            "\n" +
            "  var script = document.createElement('script');\n" +
            "  // pinned to version 4.0.0 for stability \n" +
            "  script.src = 'https://unpkg.com/web-vitals@4.0.0/dist/web-vitals.iife.js';\n" +
            "\n" +
            "  script.onload = function() {\n" +
            "    // IMPORTANT: Check *again* after our script loads, in case it overwrote or failed.\n" +
            "    if (window.webVitals) { // Does the webVitals object exist?\n" +
            "\n" +
            "      // Check specifically for each function before calling it\n" +
            "      if (typeof window.webVitals.onCLS === 'function') {\n" +
            "        window.webVitals.onCLS(function(vital) { BelmetorVitals.onCls(vital.value); }, { reportAllChanges: true });\n" +
            "      } else {\n" +
            "        BelmetorVitals.onError('BelmetorVitals: webVitals.onCLS is not a function after script load.');\n" +
            "      }\n" +
            "\n" +
            "      if (typeof window.webVitals.onFID === 'function') {\n" +
            "        window.webVitals.onFID(function(vital) { BelmetorVitals.onFid(vital.value); }, { reportAllChanges: true });\n" +
            "      } else {\n" +
            "        BelmetorVitals.onError('BelmetorVitals: webVitals.onFID is not a function after script load.'); // Log the specific error\n" +
            "      }\n" +
            "\n" +
            "      if (typeof window.webVitals.onLCP === 'function') {\n" +
            "        window.webVitals.onLCP(function(vital) { BelmetorVitals.onLCP(vital.value); }, { reportAllChanges: true });\n" +
            "      } else {\n" +
            "        BelmetorVitals.onError('BelmetorVitals: webVitals.onLCP is not a function after script load.');\n" +
            "      }\n" +
            "\n" +
            "    } else {\n" +
            "      BelmetorVitals.onError('BelmetorVitals: window.webVitals object not found after script load.');\n" +
            "    }\n" +
            "  };\n" +
            "\n" +
            "  script.onerror = function() {\n" +
            "     // Handle case where the script *itself* fails to load (network error, etc)\n" +
            "     BelmetorVitals.onError('BelmetorVitals: Failed to load web-vitals script from unpkg.');\n" +
            "     \n" +
            "  };\n" +
            "\n" +
            "  document.head.appendChild(script);\n" +
            "})();";

    /**
     * Stays null until attach passes its checks, and while it is null, metric callbacks are
     * dropped.
     */
    public WebViewSession listener;

    public final void attach(WebView webView, WebViewSession webVitalsListener) {
        // The listener is replaced only when the checks pass, so a failed attach leaves any
        // earlier listener in place.
        if(webView.getSettings().getJavaScriptEnabled() && (DeviceStateProvider.getOSVersion() >= 26)) {
            this.listener = webVitalsListener;
             // The evaluation result is ignored. Values come back only through the BelmetorVitals
             // callbacks.
             webView.evaluateJavascript(SCRIPT, null);
        }
    }

    public final boolean addJavascriptBridge(WebView webView) {
        // Uses the same two checks as attach and returns false without registering anything when
        // either check fails. On success, the object is exposed under the name that SCRIPT calls.
        if(!webView.getSettings().getJavaScriptEnabled() || (DeviceStateProvider.getOSVersion() < 26)) {
            return false;
        }

        webView.addJavascriptInterface(this, "BelmetorVitals");
        return true;
    }

    @Override
    @JavascriptInterface
    public void onCls(double value) {
        // The field is read once into a local, so the null check and the call use the same
        // reference even if attach replaces it in between. onFid and onLCP follow the same
        // pattern.
        WebViewSession currentListener = this.listener;
        if(currentListener != null){
            currentListener.onCls(value);
        }
    }

    @JavascriptInterface
    public void onError(String errorMsg) {
        // Script errors are wrapped in a new Exception and reported as a non-fatal with the
        // message and the tag on this line. The listener is not told.
        Exception reason = new java.lang.Exception(errorMsg);
        IBGDiagnostics.reportNonFatalAndLog(reason, errorMsg, "BELMETOR-APM");
    }

    @Override
    @JavascriptInterface
    public void onFid(double value) {
        WebViewSession currentListener = this.listener;
        if(currentListener != null){
            currentListener.onFid(value);
        }
    }

    @Override
    @JavascriptInterface
    public void onLCP(double value) {
        WebViewSession currentListener = this.listener;
        if(currentListener != null) {
            currentListener.onLCP(value);
        }
    }

    /**
     * Holds no state. The constructor taking DefaultConstructorMarker only delegates to the empty
     * one.
     */
    public final static class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
