package ai.belmetor.library.sessionreplay

import ai.belmetor.library.sessionreplay.configurations.SessionReplayStoreConfigurations
import ai.belmetor.library.sessionreplay.model.SRLogEntry
import ai.belmetor.library.sessionreplay.model.ScreenshotLog
import ai.belmetor.library.util.TimeUtils
import ai.belmetor.library.util.extenstions.logVerbose
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Applies the session replay storage limits (aggregate size, per-session sizes and a
 * logs cooldown) to logs and screenshots before they get stored.
 */
class StorageLimiter(private val configurations: SessionReplayStoreConfigurations) : StorageLimitsController {
    /**
     * Counts entries added in the current cooldown window; awaitFuture and an elapsed cooldown set
     * it back to 0.
     */
    private var cooldownLogCount: Int = 0
    /**
     * The -1 is never compared, because every insert returns 0x40 until awaitFuture has set this
     * to the current time.
     */
    private var lastCooldownTime: Long = -1
    private var logBytes: Long = 0
    private var screenshotBytes: Long = 0
    private var aggregateBytes: Long = 0
    private var ready = false

    /**
     * Rounds up to whole bytes, e.g. 0.5 MB gives 524288 and 1.5 MB gives 1572864.
     */
    private fun toBytes(mb: Float): Long = kotlin.math.ceil(mb * 1024 * 1024).toLong()

    private fun checkCooldown(): Boolean {
        // If the cooldown period is up, drop the count and reset the cooldown
        if (isCooldownElapsed()) {
            // Reset the count and the cooldown in this case since we're
            // unblocking automatically based on time passing.
            resetCooldown()
        }

        return isCoolingDown()
    }

    private fun isCoolingDown(): Boolean {
        // A limit of 0 keeps storing on cooldown at all times, since the count only ever restarts
        // from 0.
        return (cooldownLogCount >= configurations.cooldownLogsLimit()).also {
            if (it) {
                "Logs/Screenshots storing is on cool down".logVerbose("BELMETOR-SR")
            }
        }
    }

    private fun isCooldownElapsed(): Boolean {
        val now = TimeUtils.currentTimeMillis()
        val timeSinceCooldown = now - lastCooldownTime
        // cooldownPeriod is in seconds: 5 needs 5000 ms since the last reset, and 0 resets the
        // count on every check.
        return timeSinceCooldown >= TimeUnit.SECONDS.toMillis(configurations.cooldownPeriod())
    }

    /**
     * Check if the logs are currently under the limit or not
     */
    private fun isLogSizeLimitReached(): Boolean {
        // Compares bytes already counted, not the incoming entry's size, and reaching the limit
        // exactly also blocks.
        return (logBytes >= toBytes(configurations.maxLogsSize())).also {
            if (it) {
                "Logs storing blocked (Max logs/session size reached)".logVerbose("BELMETOR-SR")
            }
        }
    }

    /**
     * Check if the screenshots are currently under the limit or not
     */
    private fun isScreenshotSizeLimitReached(): Boolean {
        return (screenshotBytes >= toBytes(configurations.maxScreenshotsSize())).also {
            if (it) {
                "Screenshots storing blocked (Max screenshots/session size reached)".logVerbose(
                    "BELMETOR-SR",
                )
            }
        }
    }

    /**
     * Check if insertion of this log will exceed the limit or not.
     */
    override fun checkLog(log: SRLogEntry): Int {
        // Branch order decides which code wins: not ready or a disabled type gives 0x40 before any
        // limit is checked, and the cooldown is checked, and possibly reset, only when no size
        // limit is hit.
        return when {
            ready.not() -> 0x40
            isLogTypeEnabled(log).not() -> 0x40
            isAggregateLimitReached() -> 0x81
            isLogSizeLimitReached() -> 0x82
            checkCooldown() -> 0x83
            else -> 0x20
        }
    }

    /**
     * Check if insertion of this screenshot will exceed the limit or not.
     */
    override fun checkScreenshot(screenshot: ScreenshotLog): Int {
        // Screenshots never go through the cooldown; a null identifier gives 0x100 only when both
        // size limits still pass.
        return when {
            ready.not() -> 0x40
            isReproScreenshotLog(screenshot).not() -> 0x40
            // check if the aggregate limit of stored logs and screenshots is reached
            isAggregateLimitReached() -> 0x81
            isScreenshotSizeLimitReached() -> 0x82
            screenshot.screenshotIdentifier == null -> 0x100
            else -> 0x20
        }
    }

    /**
     * Only "SCREENSHOT" entries qualify, and only while repro screenshots are enabled; anything
     * else gets 0x40.
     */
    private fun isReproScreenshotLog(log: SRLogEntry): Boolean =
        log.logType == "SCREENSHOT" && configurations.isReproScreenshotsEnabled()

    /**
     * Unknown log types are never stored.
     */
    private fun isLogTypeEnabled(log: SRLogEntry): Boolean =
        when (log.logType) {
            "NETWORK_LOG" -> configurations.isNetworkLogsEnabled()
            "SCREENSHOT" -> configurations.isReproStepsEnabled()
            "USER_STEP" -> configurations.isUserStepsEnabled()
            "IBG_LOG" -> configurations.isIBGLogsEnabled()
            else -> false
        }

    private fun resetCooldown() {
        cooldownLogCount = 0
        lastCooldownTime = TimeUtils.currentTimeMillis()
    }

    private fun isAggregateLimitReached(): Boolean {
        return (aggregateBytes >= toBytes(configurations.maxAggregateSize())).also {
            if (it) {
                "Logs/Screenshots storing blocked (Max aggregate reached)".logVerbose("BELMETOR-SR")
            }
        }
    }

    override fun stop() {
        // Until awaitFuture runs again, every insert returns 0x40.
        ready = false
    }

    override fun onScreenshotStored(bytes: Long) {
        screenshotBytes += bytes
        aggregateBytes += bytes
    }

    override fun onLogStored(bytes: Int) {
        // Counts one more stored log in the current cooldown window and adds its size
        cooldownLogCount++
        logBytes += bytes
        aggregateBytes += bytes
    }

    /**
     * Blocks the calling thread on future.get(); per-session counters and the cooldown window are
     * reset before ready is set.
     */
    override fun awaitFuture(future: Future<Long?>) {
        lastCooldownTime = TimeUtils.currentTimeMillis()
        cooldownLogCount = 0
        logBytes = 0
        screenshotBytes = 0
        // A null result keeps the previous aggregate total.
        future.get()?.let {
            aggregateBytes = it
        }
        "== Aggregate bytes count -> ${aggregateBytes / 1048576L}MB(s)".logVerbose("BELMETOR-SR")
        ready = true
    }
}
