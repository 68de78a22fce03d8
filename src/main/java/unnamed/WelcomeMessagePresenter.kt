/*
 * Decides when to show the onboarding welcome screen and launches it once the app can show it.
 * showOnboardingIfNeeded waits ten seconds and passes the stored welcome state to
 * showWelcomeMessage. That method checks the SDK, the state and the invocation events. It then
 * either presents at once or subscribes to core events to retry when a session starts or the
 * foreground frees up. Presenting hands PresentationManager a runnable that starts
 * OnboardingActivity on the tracked activity, or reports a non-fatal error when the intent can't
 * be resolved. subscription keeps at most one listener and is disposed after that listener acts.
 */
package unnamed

import ai.belmetor.bug.onboardingbugreporting.OnboardingActivity
import ai.belmetor.library.Belmetor
import ai.belmetor.library.PresentationManager
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventSubscriber
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.core.eventbus.eventpublisher.IBGDisposable
import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.invocation.BelmetorInvocationEvent
import ai.belmetor.library.settings.SdkConfig
import ai.belmetor.library.settings.SettingsManager
import ai.belmetor.library.tracking.BelmetorInternalTrackingDelegate
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.threading.PoolProvider
import ai.belmetor.library.util.threading.defensiveLog
import ai.belmetor.library.util.threading.reportOOM
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper

/**
 * Both stores default to the same SdkConfig instance; invocationStore is read for invocation
 * events and welcomeStateStore for the welcome state.
 */
internal class WelcomeMessagePresenter(
    private val settingsManager: SettingsManager = SettingsManager.getInstance(),
    private val invocationStore: SdkConfig = SdkConfig.getInstance(),
    private val welcomeStateStore: SdkConfig = SdkConfig.getInstance()
) : WelcomeMessageController {
    /**
     * Non-null while a core-event listener is waiting to present; it is checked before subscribing
     * so only one listener is held.
     */
    private var subscription: IBGDisposable? = null

    override fun showOnboardingIfNeeded() {
        val shouldAutoShowOnboarding = settingsManager.shouldAutoShowOnboarding()
        logWelcomeCheck(shouldAutoShowOnboarding)
        if (shouldAutoShowOnboarding) {
            // Posts on the calling thread's looper, falling back to the main looper when the
            // caller has none.
            val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
            handler.postDelayed(
                {
                    BelmetorSDKLogger.v("BELMETOR-BR", "get welcome message ${welcomeStateStore.welcomeState}")
                    // The welcome state is read when the 10000 ms delay expires, not when the
                    // check ran.
                    showWelcomeMessage(welcomeStateStore.welcomeState)
                },
                10000L
            )
        }
    }

    override fun showWelcomeMessage(welcomeState: Int) {
        // Checks run in order and the first match wins: SDK disabled, disabled state, no usable
        // invocation event, then background, free foreground or busy foreground.
        when {
            !Belmetor.isEnabled() ->
                BelmetorSDKLogger.e(
                    "BELMETOR-BR",
                    "Cannot show intro message while SDK is Disabled"
                )

            // 2 is the disabled welcome message state
            welcomeState == 2 ->
                BelmetorSDKLogger.e(
                    "BELMETOR-BR",
                    "Cannot show onboarding message while WelcomeMessageState is DISABLED"
                )
            invocationStore.invocationEvents.isInvalid() ->
                BelmetorSDKLogger.e(
                    "BELMETOR-BR",
                    "Cannot show onboarding message while invocation event is NONE"
                )
            // In the background with no listener yet, waits for the next session event; a later
            // call while that listener exists falls through to the remaining branches.
            !InstabugCore.isAppOnForeground() && subscription == null -> {
                subscription = IBGCoreEventSubscriber.subscribe {
                    if (it.type == "session") {
                        if (it is IBGSdkCoreEvent.Session.SessionStarted &&
                            !InstabugCore.isForegroundBusy()
                        ) {
                            presentWelcome(welcomeState)
                        }
                        // Disposed after any event of type session, even one that did not present.
                        disposeSubscription()
                    }
                }
            }

            InstabugCore.isForegroundNotBusy() ->
                presentWelcome(welcomeState)
            else -> {
                // Foreground is busy: wait for ForegroundAvailable, subscribing only if no
                // listener is held.
                if (subscription == null) {
                    subscription =
                        IBGCoreEventSubscriber.subscribe {
                            onForegroundAvailable(welcomeState, it)
                        }
                }
            }
        }
    }

    private fun onForegroundAvailable(
        welcomeState: Int,
        event: IBGSdkCoreEvent
    ) {
        // Other event types are ignored and the listener stays subscribed.
        if (event is IBGSdkCoreEvent.ForegroundAvailable) {
            // Delay showing OnboardingActivity
            PoolProvider.postDelayedTask({ showWhenNotBusy(welcomeState) }, 1000L)
        }
    }

    private fun logWelcomeCheck(shouldShow: Boolean) {
        BelmetorSDKLogger.v(
            "BELMETOR-BR",
            """Checking if should show welcome message, 
                    Should show $shouldShow, 
                    Welcome message state ${welcomeStateStore.welcomeState}""".trimIndent()
        )
    }

    /**
     * Null, empty or a single NONE entry count as invalid; for example [NONE] is invalid while any
     * two-entry array passes.
     */
    private fun Array<BelmetorInvocationEvent>?.isInvalid(): Boolean =
        this?.let { it.isEmpty() || (it.size == 1 && it.single() == BelmetorInvocationEvent.NONE) } ?: true

    private fun isActivityResolvable(
        activity: Activity,
        intent: Intent
    ): Boolean {
        // API 33 and later use the ResolveInfoFlags overload; a null packageManager gives false on
        // either path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.packageManager
                ?.resolveActivity(
                    intent,
                    PackageManager.ResolveInfoFlags.of(0L)
                )
        } else {
            @Suppress("DEPRECATION")
            activity.packageManager?.resolveActivity(intent, 0)
        } != null
    }

    private fun disposeSubscription() {
        subscription?.dispose()
        subscription = null
    }

    private fun showWhenNotBusy(welcomeState: Int) {
        // If the foreground is still busy, the listener is kept so the next ForegroundAvailable
        // event retries after another 1000 ms.
        if (!InstabugCore.isForegroundBusy()) {
            PoolProvider.postMainThreadTask { presentWelcome(welcomeState) }
            // Disposed after the show is queued, so a busy foreground never drops the listener
            // here.
            disposeSubscription()
        }
    }

    private fun presentWelcome(welcomeState: Int) {
        // Nothing is shown when PresentationManager.getInstance() returns null.
        PresentationManager.getInstance()?.show(createPresentationRunnable(welcomeState))
    }

    private fun createPresentationRunnable(welcomeState: Int): Runnable =
        object : Runnable {
            override fun run() {
                try {
                    // With no tracked activity, or a finishing one, nothing is started and no
                    // failure is reported.
                    BelmetorInternalTrackingDelegate.getInstance()?.targetActivity?.let {
                        if (it.isFinishing) return@let null
                        // startActivity returns Unit, so the elvis reports a failure only when
                        // takeIf dropped an unresolvable intent.
                        OnboardingActivity.newIntent(it, welcomeState)
                            .takeIf { intent ->
                                isActivityResolvable(it, intent)
                            }?.let(it::startActivity) ?: reportWelcomeFailure(welcomeState)
                    }
                } catch (t: Throwable) {
                    // Any throwable, including one from startActivity, is logged here instead of
                    // leaving the runnable; out-of-memory errors are also reported.
                    defensiveLog(t)
                    if (t is OutOfMemoryError) reportOOM(t)
                }
            }
        }

    private fun reportWelcomeFailure(welcomeState: Int) {
        val showError = ActivityNotFoundException("OnboardingActivity")
        reportShowError(welcomeState, showError)
    }

    private fun reportShowError(
        welcomeState: Int,
        showError: Exception
    ) {
        // With ActivityNotFoundException("OnboardingActivity") and state 1, the message reads
        // "Failed to show welcome message with state: 1", newline, "due to error at: ", newline,
        // then "OnboardingActivity".
        IBGDiagnostics.reportNonFatal(
            showError,
            "Failed to show welcome message with state: $welcomeState\ndue to error at: " + "\n" + showError.message.orEmpty()
        )
    }
}
