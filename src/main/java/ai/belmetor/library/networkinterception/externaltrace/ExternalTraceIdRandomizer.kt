package ai.belmetor.library.networkinterception.externaltrace

import java.security.SecureRandom

/**
 * Picks the random part of a generated trace id: a non-zero unsigned 32-bit value.
 */
class ExternalTraceIdRandomizer {

    private val random = SecureRandom()

    fun nextPid(): Long {
        var pid: Long
        do {
            pid = random.nextInt().toLong() and 0xFFFFFFFFL
        } while (pid == 0L)
        return pid
    }
}
