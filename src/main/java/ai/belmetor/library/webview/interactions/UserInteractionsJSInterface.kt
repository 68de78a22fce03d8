package ai.belmetor.library.webview.interactions

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.model.UserStep
import ai.belmetor.library.tracking.UserStepsTracker
import ai.belmetor.library.usersteps.UserStepsMessageGenerator
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.visualusersteps.ReproStepsCaptor
import android.webkit.JavascriptInterface

class UserInteractionsJSInterface(
    private val reproStepsCaptor: ReproStepsCaptor,
    private val trackingStepsProvider: UserStepsTracker,
    private val currentViewNameProvider: () -> String
) {
    /**
     * TRACKER_SCRIPT writes `${'$'}{` wherever the JavaScript needs a literal `${`, so JS template
     * literals are not taken as Kotlin string templates.
     */
    companion object {
        /**
         * This must match the `window.UserStepsTracker` global the script checks. If the names
         * differ, the script only logs console warnings and no steps or navigations arrive.
         */
        const val JS_INTERFACE_NAME = "UserStepsTracker"

        /**
         * Script injected into the WebView that reports user interactions and
         * navigation back through this interface.
         */
        val TRACKER_SCRIPT = """
(function() {
  // Idempotency guard - if tracker exists, just complete pending setup
  if (window.__belmetor_user_steps_tracker) {
    var tracker = window.__belmetor_user_steps_tracker;
    if (!tracker._navigationSetup && window.UserStepsTracker) {
      tracker.setupNavigationTracking();
      tracker._navigationSetup = true;
    }
    return;
  }

  class WebViewUserStepsTracker {
    constructor() {
      // ===== Configurable thresholds =====
      this.longPressThreshold = 600; // ms
      this.swipeMinDistance = 30; // px
      this.scrollThrottleInterval = 500; // ms

      // ===== Internal mutable state =====
      this._touchStartData = null;

      // Navigation dedup state
      this._navId = 0;
      this._navTimer = null;

      // ===== Initialize listeners =====
      this._navigationSetup = false;
      this.registerInteractionListeners();

      if (window.UserStepsTracker) {
        this.setupNavigationTracking();
        this._navigationSetup = true;
      }
    }

    // =====================
    // Interaction listeners
    // =====================

    registerInteractionListeners() {
      document.addEventListener('click', (e) => this.handleTap('TAP', e), { capture: true, passive: true });

      document.addEventListener('touchstart', (e) => this.onTouchStart(e), { capture: true, passive: true });
      document.addEventListener('touchmove', (e) => this.onTouchMove(e), { capture: true, passive: true });
      document.addEventListener('touchend', (e) => this.onTouchEnd(e), { capture: true, passive: true });

      window.addEventListener(
        'scroll',
        this.throttle(() => {
          const timestamp = Date.now();
          this.sendStep('SCROLL', 'WINDOW', timestamp, {
            x: window.scrollX,
            y: window.scrollY,
          });
        }, this.scrollThrottleInterval),
        { capture: true, passive: true },
      );
    }

    handleTap(stepType, event) {
      const timestamp = Date.now();
      this.sendStep(stepType, this.getElementName(event.target), timestamp, {
        x: event.clientX,
        y: event.clientY,
      });
    }

    onTouchStart(e) {
      if (e.touches.length !== 1) return;
      const touch = e.touches[0];
    
      const startData = {
        x: touch.clientX,
        y: touch.clientY,
        time: Date.now(),
        target: e.target,
      };
    
      const longPressTimer = setTimeout(() => {
        this.sendStep('LONG_PRESS', this.getElementName(startData.target), startData.time, {
          x: startData.x,
          y: startData.y,
        });
      }, this.longPressThreshold);
    
      this._touchStartData = {
        ...startData,
        longPressTimer,
      };
    }
    
    onTouchMove(e) {
      if (!this._touchStartData) return;
      if (e.touches.length === 0) return;

      const touch = e.touches[0];
      const dx = touch.clientX - this._touchStartData.x;
      const dy = touch.clientY - this._touchStartData.y;
      const distance = Math.hypot(dx, dy);

      if (distance > 10 && this._touchStartData.longPressTimer) {
        clearTimeout(this._touchStartData.longPressTimer);
        this._touchStartData.longPressTimer = null;
      }
    }

    onTouchEnd(e) {
      if (!this._touchStartData) return;
      if (e.changedTouches.length === 0) return;

      if (this._touchStartData.longPressTimer) {
        clearTimeout(this._touchStartData.longPressTimer);
        this._touchStartData.longPressTimer = null;
      }

      const touchEndTime = Date.now();
      const touch = e.changedTouches[0];
      const dx = touch.clientX - this._touchStartData.x;
      const dy = touch.clientY - this._touchStartData.y;
      const distance = Math.hypot(dx, dy);
      const duration = touchEndTime - this._touchStartData.time;

      if (distance > this.swipeMinDistance && duration < 1000) {
        this.sendStep('SWIPE', this.getElementName(this._touchStartData.target), touchEndTime, {
          x: touch.clientX,
          y: touch.clientY,
        });
      }

      this._touchStartData = null;
    }

    // ==========================
    // Navigation (DEDUPED)
    // ==========================

    scheduleNavigation() {
      const navId = ++this._navId;

      if (this._navTimer) {
        clearTimeout(this._navTimer);
      }

      this._navTimer = setTimeout(() => {
        if (navId === this._navId) {
          this.sendNavigation();
        }
      }, 150);
    }

    setupNavigationTracking() {
      const schedule = () => this.scheduleNavigation();

      // Initial navigation
      schedule();

      const wrapHistoryFn = (fnName) => {
        const original = history[fnName];
        history[fnName] = (...args) => {
          const result = original.apply(history, args);
          schedule();
          return result;
        };
      };

      wrapHistoryFn('pushState');
      wrapHistoryFn('replaceState');

      window.addEventListener('popstate', schedule);
    }

    // =====================
    // Utilities
    // =====================

    throttle(fn, interval) {
      let lastCall = 0;
      let timeoutId = null;

      return (...args) => {
        const now = Date.now();
        const remaining = interval - (now - lastCall);

        if (remaining <= 0) {
          if (timeoutId) {
            clearTimeout(timeoutId);
            timeoutId = null;
          }
          lastCall = now;
          fn.apply(this, args);
        } else if (!timeoutId) {
          timeoutId = setTimeout(() => {
            lastCall = Date.now();
            timeoutId = null;
            fn.apply(this, args);
          }, remaining);
        }
      };
    }

    getElementName(el) {
      if (!el) return 'UNKNOWN';
      if (el.dataset && el.dataset.testid) return el.dataset.testid;
      if (el.id) return `#${'$'}{el.id}`;
      return el.tagName;
    }

    sendStep(stepType, elementName, timestamp, position = null, title = document.title || null) {
      if (!this.checkNativeInterfaceFunction('handleUserStep')) return;

      window.UserStepsTracker.handleUserStep(stepType, elementName, timestamp, title);
    }

    sendNavigation(title = document.title || null) {
      if (!this.checkNativeInterfaceFunction('handleNavigation')) return;

      window.UserStepsTracker.handleNavigation(title);
    }

    checkNativeInterfaceFunction(functionName) {
      if (!window.UserStepsTracker) {
        console.warn('Belmetor-WebView: Native interface (UserStepsTracker) not available');
        return false;
      }

      if (typeof window.UserStepsTracker[functionName] === 'function') return true;

      let message = `Belmetor-WebView: Function (${'$'}{functionName}) not available in native interface (UserStepsTracker)`;

      if (typeof window.UserStepsTracker.handleError !== 'function') {
        console.warn(message);
        return false;
      }

      window.UserStepsTracker.handleError(message);
      return false;
    }
  }

  if (document.readyState === 'complete') {
    window.__belmetor_user_steps_tracker = new WebViewUserStepsTracker();
  } else {
    window.addEventListener('load', () => {
      if (window.__belmetor_user_steps_tracker) return;
      window.__belmetor_user_steps_tracker = new WebViewUserStepsTracker();
    });
  }
})();
"""
    }

    private fun screenName(title: String?): String {
        // The script sends null when document.title is empty, so both name builders fall back to
        // this placeholder.
        val webViewTitle = title ?: "WebviewNameUndefined"
        // Keeps only the last dotted segment of the current view name, so "com.app.MainActivity"
        // becomes "MainActivity". A name with no dot is kept whole.
        val viewTitle = currentViewNameProvider().split(".").last()
        // For example, "MainActivity - Checkout".
        return "$viewTitle - $webViewTitle"
    }

    private fun viewName(title: String?): String {
        val webViewTitle = title ?: "WebviewNameUndefined"
        // Unlike screenName, this keeps the full view name, as in "com.app.MainActivity -
        // Checkout".
        return "${currentViewNameProvider()} - $webViewTitle"
    }

    /**
     * Called from page JavaScript, not on the main thread. The timestamp is the page's Date.now()
     * value in epoch milliseconds.
     */
    @JavascriptInterface
    fun handleUserStep(eventType: String, targetName: String, timestamp: Long, navigationTitle: String?) {
        // Any exception is logged and reported under the "Belmetor-WebView" tag rather than thrown
        // back across the JavaScript bridge.
        runCatching {
            // Both names come from the same page title. The visual step uses the short form, while
            // the recorded step uses the full form.
            val screenName = screenName(navigationTitle)
            val viewName = viewName(navigationTitle)

            trackingStepsProvider.recordStep(
                UserStep().also {
                    it.timeStamp = timestamp
                    it.type = eventType
                    it.logSource = 0
                    // The message is built from the full view name, so recorded steps keep the
                    // fully qualified view even when the visual step shows the short one.
                    it.message = UserStepsMessageGenerator.generateUserActionStepMessage(
                        eventType,
                        targetName,
                        null,
                        null,
                        viewName
                    )
                    it.args = UserStep.Args(
                        it.type,
                        null,
                        targetName,
                        viewName,
                    )
                }
            )
            // This runs only after recordStep returns. If recordStep throws, neither the recorded
            // step nor the visual step is added.
            reproStepsCaptor.addVisualUserStep(eventType, screenName, targetName, null)
        }.runOrLogAndReport(message = "Failed to handle user step from WebView: ", tag = "Belmetor-WebView")
    }

    @JavascriptInterface
    fun handleNavigation(viewTitle: String?) {
        runCatching {
            val screenName = screenName(viewTitle)
            // For navigations, the full view name takes the slot that user steps fill with the
            // tapped element's name.
            reproStepsCaptor.addVisualUserStep("WEB_VIEW_NAVIGATION", screenName, viewName(viewTitle), null)
        }.runOrLogAndReport(message = "Failed to handle navigation from WebView: ", tag = "Belmetor-WebView")
    }

    /**
     * The script calls this when the bridge lacks a function it wants to call. The message text
     * comes from the page.
     */
    @JavascriptInterface
    fun handleError(error: String) {
       // The text is wrapped in an Exception so it is reported as a non-fatal. Unlike the handlers
       // above, this call has no runCatching.
       IBGDiagnostics.reportNonFatalAndLog(Exception(error), error, "Belmetor-WebView")
    }


}
