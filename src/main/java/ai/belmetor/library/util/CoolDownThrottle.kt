/*
 * Rate-limits work: a call is let through only when more than the cool-down period has passed
 * since the last call let through, and that call's time is recorded.
 */
package ai.belmetor.library.util

internal class CoolDownThrottle(private val coolDownPeriodMillis: Long) {
    private var lastInvocationTimeStampMillis: Long = 0

    /**
     * Runs block only if the period has passed; onThrottle runs whenever the result is null, which
     * includes a block that ran and returned null.
     */
    operator fun <T> invoke(block: () -> T?, onThrottle: () -> Unit = {}): T? {
        return (if (validateCoolDownPeriodHasPassed()) block() else null)
            ?: onThrottle()
            .let { null }
    }

    private fun isTimeStampValid(timeStampMillis: Long): Boolean {
        return timeStampMillis - lastInvocationTimeStampMillis > coolDownPeriodMillis
    }

    fun validateCoolDownPeriodHasPassed(): Boolean {
        val currentTimeStamp = TimeUtils.currentTimeMillis()
        return if (isTimeStampValid(currentTimeStamp)) {
            lastInvocationTimeStampMillis = currentTimeStamp
            true
        } else {
            false
        }
    }
}
