package ai.belmetor.library.datahub

import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

/** A store that reacts to the SDK's core events. */
interface CoreEventListener {
    fun onCoreEvent(event: IBGSdkCoreEvent)
}
