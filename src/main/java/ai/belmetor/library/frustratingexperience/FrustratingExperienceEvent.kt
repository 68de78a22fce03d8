package ai.belmetor.library.frustratingexperience

/**
 * Model describing frustrating experience specific changes [internal state]
 *
 */
internal sealed class FrustratingExperienceEvent {

    /**
     * Broadcasted when frustrating experience is detected
     *
     * @property type type of frustration (frustration name)
     */
    internal class Detected(val type: String, val internalId: Long) : FrustratingExperienceEvent()

    /**
     * Broadcasted when frustrating experience bug report is saved [locally]
     */
    internal class BugReportSaved(val internalId: Long) : FrustratingExperienceEvent()

    /**
     * Broadcasted when frustrating experience bug report is synced [to server]
     */
    internal class Synced(val internalId: Long, val externalId: String?) : FrustratingExperienceEvent()

    /**
     * Broadcasted when the proactive reporting configuration changes
     */
    internal object ConfigUpdated : FrustratingExperienceEvent()
}
