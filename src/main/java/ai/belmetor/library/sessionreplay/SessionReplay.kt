/*
 * SessionReplay is the public entry point that turns caller settings into changes on the shared
 * configuration held by SessionReplayDependencies.sessionReplayState. The on/off setters pass
 * through APIChecker.checkAndRunInExecutor to an apply function. That function reads the current
 * value inside updateConfigurations and lets changeStateWithCheck decide whether to write the new
 * one. The mode, quality and interval setters validate their input and update the configuration
 * directly. getSessionReplayLink waits on sessionStateProvider.whenReady before handing the
 * identifier to the caller's callback.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.OnSessionReplayLinkReady
import ai.belmetor.library.SessionSyncListener
import ai.belmetor.library.apichecker.APIChecker
import ai.belmetor.library.sessionreplay.di.SessionReplayDependencies
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.logError
import ai.belmetor.library.util.extenstions.logVerbose

object SessionReplay {
    /**
     * The configuration's own enabled value gates the change. Passing true while the configuration
     * reports disabled only logs an error and leaves the configuration as it was.
     */
    fun applyEnabled(enabled: Boolean) {
        SessionReplayDependencies.sessionReplayState
            .updateConfigurations { config ->
                val isConfigValueEnabled = config.isEnabled()
                changeStateWithCheck(isConfigValueEnabled, enabled) {
                    config.setEnabled(enabled)
                }
            }
    }

    /**
     * This uses the same gate as applyEnabled but reads and writes the network logs flag, and the
     * feature name prefixes the log messages.
     */
    fun applyNetworkLogsEnabled(isEnabled: Boolean) {
        SessionReplayDependencies.sessionReplayState
            .updateConfigurations { state ->
                val isNetworkLogsEnabled = state.isNetworkLogsEnabled

                changeStateWithCheck(isNetworkLogsEnabled, isEnabled, "Network logs") {
                    state.setNetworkLogsEnabled(isEnabled)
                }
            }
    }

    /**
     * If whenReady runs its block on the calling thread, an exception thrown by checkAndRunOrThrow
     * reaches the runCatching in getSessionReplayLink, which then calls the callback with null.
     */
    private fun requestSessionReplayLink(
        onSessionReplayLinkReady: OnSessionReplayLinkReady,
        identifier: String,
    ) {
        APIChecker.checkAndRunOrThrow("SessionReplay.getSessionReplayLink") {
            notifySessionReplayLinkReady(onSessionReplayLinkReady, identifier)
        }
    }

    /**
     * The identifier is nullable here, so a null identifier reaches the callback unchanged.
     */
    private fun notifySessionReplayLinkReady(
        onSessionReplayLinkReady: OnSessionReplayLinkReady,
        identifier: String?,
    ) {
        onSessionReplayLinkReady.onSessionReplayLinkReady(identifier)
    }

    /**
     * This is the same gated update as applyNetworkLogsEnabled, applied to the user steps flag.
     */
    @JvmStatic
    fun applyUserStepsEnabled(isEnabled: Boolean) {
        SessionReplayDependencies.sessionReplayState
            .updateConfigurations { state ->
                val isUserStepsEnabled = state.isUserStepsEnabled

                changeStateWithCheck(isUserStepsEnabled, isEnabled, "User steps") {
                    state.setUserStepsEnabled(isEnabled)
                }
            }
    }

    /**
     * This is the same gated update as applyNetworkLogsEnabled, applied to the Belmetor logs flag.
     */
    @JvmStatic
    fun applyBelmetorLogsEnabled(isEnabled: Boolean) {
        SessionReplayDependencies.sessionReplayState
            .updateConfigurations { state ->
                val isBelmetorLogsEnabled = state.isBelmetorLogsEnabled

                changeStateWithCheck(isBelmetorLogsEnabled, isEnabled, "Belmetor logs") {
                    state.setBelmetorLogsEnabled(isEnabled)
                }
            }
    }

    /**
     * Only the false-to-true transition is refused. For example, currentState=false and
     * newState=true with feature "User steps" logs an error and never calls changeStateFunction.
     * Every other pair calls changeStateFunction and then logs a verbose message. Once the stored
     * value is false, this path cannot set it back to true.
     */
    fun changeStateWithCheck(
        currentState: Boolean,
        newState: Boolean,
        sessionReplayFeature: String? = null,
        changeStateFunction: () -> Unit,
    ) {
        var message: String
        if (!currentState && newState) {
            message = "Session Replay could not be enabled as it's currently disabled" +
                " for your Belmetor company account. Please contact customer support for further assistance."
            if (sessionReplayFeature != null) {
                // With a feature name the message reads, for example, "User steps for Session
                // Replay could not be enabled…", which reuses the default sentence as its tail.
                message = "$sessionReplayFeature for $message"
            }
            message.logError()
        } else {
            // The change runs before logging, even when newState equals currentState.
            changeStateFunction()
            if (!newState) {
                message = "Session Replay disabled"
                if (sessionReplayFeature != null) {
                    message = "$sessionReplayFeature disabled for Session Replay"
                }
                message.logVerbose()
            } else {
                message = "Session Replay enabled"
                if (sessionReplayFeature != null) {
                    message = "$sessionReplayFeature enabled for Session Replay"
                }
                message.logVerbose()
            }
        }
    }

    /**
     * Retrieves the current session replay link and passes it to the provided callback.
     *
     * @param onSessionReplayLinkReady The callback called with the link, or with `null` if it couldn't be retrieved.
     */
    @JvmStatic
    fun getSessionReplayLink(onSessionReplayLinkReady: OnSessionReplayLinkReady) {
        // Failures thrown while registering with whenReady still answer the caller, with a null
        // link.
        runCatching {
            SessionReplayDependencies.sessionStateProvider.whenReady {
                requestSessionReplayLink(onSessionReplayLinkReady, it)
            }
        }.onFailure {
            onSessionReplayLinkReady.onSessionReplayLinkReady(null)
        }
    }

    @JvmStatic
    fun setCapturingMode(mode: Int) {
        SessionReplayDependencies.sessionReplayState
            .updateConfigurations { config ->
                when (mode) {
                    // Only 0, 1 and 2 are stored. Any other value is logged, and the previous mode
                    // stays in place.
                    0,
                    1,
                    2,
                    -> config.setCapturingMode(mode)

                    else ->
                        BelmetorSDKLogger.e(
                            "BELMETOR-SR",
                            "[Belmetor] Invalid screenshot capture mode. Please select one of the allowed modes: INTERACTIONS, FREQUENCY, or NAVIGATION.",
                        )
                }
            }
    }

    /**
     * Enable, or disable Session Replay.
     */
    @JvmStatic
    fun setEnabled(isEnabled: Boolean) {
        // The update is handed to APIChecker.checkAndRunInExecutor, unlike the mode, quality and
        // interval setters, which update the configuration directly.
        APIChecker.checkAndRunInExecutor("SessionReplay.setEnabled") {
            applyEnabled(isEnabled)
        }
    }

    @JvmStatic
    fun setBelmetorLogsEnabled(isEnabled: Boolean) {
        APIChecker.checkAndRunInExecutor("SessionReplay.setBelmetorLogsEnabled") {
            applyBelmetorLogsEnabled(isEnabled)
        }
    }

    @JvmStatic
    fun setNetworkLogsEnabled(isEnabled: Boolean) {
        APIChecker.checkAndRunInExecutor("SessionReplay.setNetworkLogsEnabled") {
            applyNetworkLogsEnabled(isEnabled)
        }
    }

    @JvmStatic
    fun setScreenshotCaptureInterval(intervalInMilli: Int) {
        SessionReplayDependencies.sessionReplayState
            .updateConfigurations { config ->
                // 2 is the FREQUENCY capturing mode
                if (config.getCapturingMode() != 2) {
                    BelmetorSDKLogger.e(
                        "BELMETOR-SR",
                        "[Belmetor] Screenshot capture interval set, but capturing mode is not FREQUENCY. The interval will be used once capturing mode is set to FREQUENCY.",
                    )
                }

                // The mode check above only logs, so the interval is stored in any mode. Values
                // below 500 are clamped: 200 is stored as 500 with an error, while 500 or more is
                // stored as given.
                if (intervalInMilli < 500) {
                    BelmetorSDKLogger.e(
                        "BELMETOR-SR",
                        "[Belmetor] Screenshot capture interval $intervalInMilli ms is below the allowed range, which is 500 ms. Your screenshot capture interval is now set to the 500 ms.",
                    )
                    config.setScreenshotCaptureInterval(500)
                } else {
                    config.setScreenshotCaptureInterval(intervalInMilli)
                }
            }
    }

    @JvmStatic
    fun setScreenshotQuality(quality: Int) {
        SessionReplayDependencies.sessionReplayState
            .updateConfigurations { config ->
                when (quality) {
                    // Only 0, 1 and 2 are stored. Any other value is logged, and the previous
                    // quality stays in place.
                    0,
                    1,
                    2,
                    -> config.setScreenshotQuality(quality)

                    else ->
                        BelmetorSDKLogger.e(
                            "BELMETOR-SR",
                            "[Belmetor] Invalid screenshot quality mode. " +
                                "Please select one of the allowed modes: NORMAL, HIGH, or GREYSCALE.",
                        )
                }
            }
    }

    /**
     * Sets a callback for session sync events.
     *
     * @param listener A [SessionSyncListener] implementation to receive sync notifications.
     */
    @JvmStatic
    fun setSyncCallback(listener: SessionSyncListener?) {
        // The listener is forwarded as given, including null, without going through APIChecker.
        SessionReplayDependencies.setSessionSyncListener(listener)
    }

    @JvmStatic
    fun setUserStepsEnabled(isEnabled: Boolean) {
        APIChecker.checkAndRunInExecutor("SessionReplay.setUserStepsEnabled") {
            applyUserStepsEnabled(isEnabled)
        }
    }
}
