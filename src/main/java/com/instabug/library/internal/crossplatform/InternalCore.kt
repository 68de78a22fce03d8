package com.instabug.library.internal.crossplatform

import com.instabug.library.internal.servicelocator.CoreServiceLocator

/**  Internal sdk/cross-platform communication channel */
object InternalCore {

    /** Queries the state of a flag */
    fun _isFeatureEnabled(feature: Int, callback: FeatureStateCallback) =
        CrossPlatformRegistry.registry.isFeatureEnabled(feature, callback)

    /** Queries the state of a flag */
    fun _isFeatureEnabled(feature: Int): Boolean =
        CrossPlatformRegistry.registry.isFeatureEnabled(feature)

    /** Sets the listener notified of features state changes */
    fun _setFeaturesStateListener(listener: FeaturesStateListener?) =
        CrossPlatformRegistry.registry.setFeaturesStateListener(listener)

    /** Sets the listener notified when the features are updated */
    fun _setOnFeaturesUpdatedListener(listener: OnFeaturesUpdatedListener?) =
        CoreServiceLocator.onFeaturesUpdatedHandler.setListener(listener)

}
