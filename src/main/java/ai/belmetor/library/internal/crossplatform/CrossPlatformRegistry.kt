package ai.belmetor.library.internal.crossplatform

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator

/**
 * Passes configuration updates on to the cross-platform layer, through the core's
 * [OnFeaturesUpdatedHandler].
 */
object CrossPlatformRegistry : CrossPlatformConfigsListener {
    override fun onConfigsUpdated() {
        CoreServiceLocator.getOnFeaturesUpdatedHandler().onFeaturesUpdated()
    }
}
