package ai.belmetor.library.sessionreplay.model

/**
 * A data class that holds metadata related to a session and its network logs.
 * @property device: A String of the device of a session.
 * @property os: A String of the os of a session.
 * @property appVersion: A String of the app version of the occurred session.
 * @property sessionDurationInSeconds: A Long of the duration of the session in seconds.
 * @property networkLogs: A List of the logged network data.
 * @property linkedToReview: A Boolean that indicate if this session is linked to a review.
 * @property launchType: A String that describes the session launch type, three values are accepted Cold, Hot and Warm.
 * @property launchDuration: A Long that describes the full launch of this session
 */
class SessionMetadata private constructor(builder: Builder) {

    val device: String
    val os: String
    val appVersion: String
    val sessionDurationInSeconds: Long
    val networkLogs: MutableList<NetworkLog>?
    var linkedToReview: Boolean
    val launchType: String?
    val launchDuration: Long?

    init {
        device = builder.device
        os = builder.os
        appVersion = builder.appVersion
        sessionDurationInSeconds = builder.sessionDurationInSeconds
        // The builder's list reference is stored as is, so later changes made through the
        // builder's list show up here too.
        networkLogs = builder.networkLogs
        // This is the only field that can change after build.
        linkedToReview = builder.linkedToReview
        launchType = builder.launchType
        launchDuration = builder.launchDuration
    }

    data class NetworkLog(val url: String?, val duration: Long, val statusCode: Int)

    @Retention(AnnotationRetention.RUNTIME)
    @Target(
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE,
        AnnotationTarget.TYPE
    )
    /**
     * Marks launch type strings only; nothing here checks that a value is one of these constants.
     */
    annotation class LaunchType() {
        companion object {
            const val COLD = "Cold"
            const val HOT = "Hot"
            const val WARM = "Warm"
        }
    }

    class Builder(
        var device: String,
        var os: String,
        var appVersion: String,
        var sessionDurationInSeconds: Long,
        var linkedToReview: Boolean,
        @LaunchType var launchType: String? = null,
        var launchDuration: Long? = null,
        var networkLogs: MutableList<NetworkLog>? = null,
    ) {
        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several snapshots.
         */
        fun build(): SessionMetadata {
            return SessionMetadata(this)
        }
    }
}
