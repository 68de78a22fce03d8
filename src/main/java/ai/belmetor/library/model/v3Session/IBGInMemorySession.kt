/*
 * Builds an in-memory session record: create takes the start time from a start event, assigns a
 * new random UUID string as id, and converts the provider's random ID to unsigned.
 */
package ai.belmetor.library.model.v3Session

import ai.belmetor.library.sessionV3.di.SessionServiceLocator
import ai.belmetor.library.sessionV3.providers.SessionDataReadinessProvider
import java.util.UUID

internal data class IBGInMemorySession
/**
 * Private; create is the factory for new instances.
 */
private constructor(
    val startTime: StartTime,
    val id: String,
    @get:JvmName("getRandomID_pVg5ArA") val randomID: UInt,
) {

    companion object Factory {
        fun create(
            startEvent: SessionEvent.Start,
            vendorRandomID: SessionDataReadinessProvider =
                SessionServiceLocator.getSessionStateProvider(),
        ): IBGInMemorySession =
            IBGInMemorySession(
                startTime = StartTime.create(startEvent),
                id = UUID.randomUUID().toString(),
                randomID = vendorRandomID.getRandomID().toUInt(),
            )
    }
}
