/*
 * Runs session replay events and link requests as tasks on the given executor and forwards them to
 * a lazily created link subscriber delegate. The factory is called only while both the session
 * replay configurations and the core report V3 as enabled, and the result is cached until a step
 * finds V3 disabled and drops it. Feature fetches update the configurations first, then notify the
 * delegate and clear its link. Every read and write of the delegate field happens inside executor
 * tasks.
 */
package ai.belmetor.library.sessionreplay

import ai.belmetor.library.OnSessionReplayLinkReady
import ai.belmetor.library.core.InstabugCore
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations
import ai.belmetor.library.util.extenstions.logVerbose
import java.util.concurrent.Executor
import java.util.concurrent.Future

internal class SessionReplayController(
    private val executor: Executor,
    private val delegateFactory: () -> SessionReplayLinkSubscriber?,
    private val configurations: SessionReplayConfigurations,
) : SessionReplayLinkSubscriber, SessionReplayConfigurationsHandler {

    private var delegate: SessionReplayLinkSubscriber? = null

    // V3 is active only while both the SR configurations and the core allow it.
    private val isV3Enabled: Boolean
        get() = configurations.isEnabled() && InstabugCore.isV3SessionEnabled()

    override fun onNewEvent(event: IBGSdkCoreEvent) {
        // Events are handled on the session replay executor
        executor.execute {
            when (event) {
                is IBGSdkCoreEvent.FeaturesFetched -> onFeaturesFetched(event)
                else -> withDelegate { onNewEvent(event) }
            }
        }
    }

    override fun onResult(result: (SessionReplayConfigurations) -> Unit) {
        executor.execute {
            result.invoke(configurations)
            // An existing delegate is used even if the new configuration disabled V3, so it clears
            // its link before clearDelegateIfDisabled drops it.
            withDelegate { clearLink() }
            clearDelegateIfDisabled()
        }
    }

    override fun setLinkListener(onSessionReplayLinkReadyListener: OnSessionReplayLinkReady) {
        executor.execute {
            // Only an existing delegate is used, none is created here; with no delegate the
            // listener is answered at once with a null link.
            delegate?.setLinkListener(onSessionReplayLinkReadyListener) ?: run {
                onSessionReplayLinkReadyListener.onSessionReplayLinkReady(null)
            }
        }
    }

    override fun setLinkFuture(linkFuture: Future<*>) {
        executor.execute {
            withDelegate { setLinkFuture(linkFuture) }
        }
    }

    /** Returns the current delegate, creating one when none exists and V3 is enabled. */
    private fun resolveDelegate(): SessionReplayLinkSubscriber? =
        delegate ?: delegateFactory.takeIf { isV3Enabled }?.invoke().also { delegate = it }

    /**
     * When no delegate exists and V3 is disabled, the block is skipped.
     */
    private fun withDelegate(block: SessionReplayLinkSubscriber.() -> Unit) {
        resolveDelegate()?.apply(block)
    }

    private fun onFeaturesFetched(event: IBGSdkCoreEvent.FeaturesFetched) {
        "Features configurations fetched, processing new configurations".logVerbose("BELMETOR-SR")

        // Applying the response first means isV3Enabled already reflects it, so a newly enabled
        // feature can create the delegate within this same task.
        configurations.applyConfigurations(event.response)

        withDelegate {
            onNewEvent(event)
            clearLink()
        }

        clearDelegateIfDisabled()
    }

    private fun clearDelegateIfDisabled() {
        if (isV3Enabled.not()) {
            delegate = null
        }
    }
}
