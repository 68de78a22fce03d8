package ai.belmetor.library.sessionprofiler

import ai.belmetor.library.BuildFieldsProvider
import ai.belmetor.library.Belmetor
import ai.belmetor.library.sessionprofiler.model.timeline.BatteryState
import ai.belmetor.library.sessionprofiler.model.timeline.ByteUsage
import ai.belmetor.library.sessionprofiler.model.timeline.ConnectivityState
import ai.belmetor.library.sessionprofiler.model.timeline.ScreenOrientation
import ai.belmetor.library.util.BelmetorSDKLogger
import ai.belmetor.library.util.extenstions.logDebug
import ai.belmetor.library.util.nullRetryLazy
import ai.belmetor.library.util.weakRetryLazy
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi

/**
 * Provides methods to obtain various device resources information (memory usage, storage usage,
 * battery status, orientation, etc.)
 */
internal class DeviceResourceCollector {

    private val appContext by nullRetryLazy { Belmetor.getApplicationContext() }

    /**
     * These getters throw MissingContextException when no application context exists, and public
     * methods that touch them pass it on.
     */
    private val activityManager by weakRetryLazy {
        ((appContext ?: throw MissingContextException())
            .getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
    }
    private val externalCacheDir by weakRetryLazy {
        (appContext ?: throw MissingContextException()).externalCacheDir
    }
    private val connectivityManager by weakRetryLazy {
        ((appContext ?: throw MissingContextException())
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
    }
    private val telephonyManager by weakRetryLazy {
        ((appContext ?: throw MissingContextException())
            .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
    }

    private fun getBatteryLevel(batteryState: Intent): Float =
        try {
            val level = batteryState.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryState.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // For example, level 45 and scale 100 give 0.45, then 45.0.
            toPercent(level / scale.toFloat())
        } catch (e: Exception) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Got error while obtaining battery level", e)
            -1f
        }

    private fun isCharging(batteryState: Intent): Boolean =
        try {
            val status = batteryState.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // A full battery counts as charging.
            status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        } catch (e: Exception) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Got error while obtaining battery state", e)
            true // Assume the device is charging
        }

    private fun fillNetworkInfo(connectivityState: ConnectivityState) {
        val cm = connectivityManager ?: return

        // From Q the NetworkCapabilities path is used. Older versions read activeNetworkInfo.
        if (BuildFieldsProvider.provideBuildVersion() >= Build.VERSION_CODES.Q) {
            fillNetworkCapabilities(cm, connectivityState)
        } else {
            fillLegacyNetworkInfo(cm, connectivityState)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun fillNetworkCapabilities(
        cm: ConnectivityManager,
        connectivityState: ConnectivityState,
    ) {
        val activeNetwork = cm.activeNetwork
        // Null capabilities, such as when there is no active network, leave the preset value.
        cm.getNetworkCapabilities(activeNetwork)?.let { capabilities ->
            val networkType = when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
                hasSatelliteTransport(capabilities) -> "Satellite"
                else -> "no_connection"
            }
            connectivityState.setValue(networkType)
        }
    }

    private fun fillLegacyNetworkInfo(
        cm: ConnectivityManager,
        connectivityState: ConnectivityState,
    ) {
        val ni = cm.activeNetworkInfo ?: return
        val networkType = when (ni.type) {
            ConnectivityManager.TYPE_MOBILE -> {
                // The carrier name is set only on this pre-Q mobile path. The Q path never sets
                // it.
                connectivityState.setName(getCarrierName())
                // On mobile the value is the network subtype name rather than "Cellular".
                ni.subtypeName
            }
            ConnectivityManager.TYPE_WIFI -> "WiFi"
            else -> "no_connection"
        }
        connectivityState.setValue(networkType)
    }

    @SuppressLint("MissingPermission")
    private fun getCarrierName(): String {
        // runCatching covers failures from the telephony call, whose permission check is
        // suppressed above. A null or failed lookup yields "unknown".
        return runCatching {
            telephonyManager?.networkOperatorName
        }.getOrNull() ?: "unknown"
    }

    /**
     * Gets the current battery level and charging status. The method gets the values as sticky
     * broadcast, after registering for the broadcast `android.intent.action.BATTERY_CHANGED`.
     *
     * e.g battery level value = `-1.0f` and battery charging value = `true` when battery status
     * couldn't be obtained
     *
     * @return [BatteryState] object encapsulating information about the battery state.
     * @throws MissingContextException when the ApplicationContext has not been initialized
     */
    fun getBatteryStatus(): BatteryState {
        try {
            // With a null receiver, registerReceiver returns the current sticky battery intent
            // without registering anything, so nothing needs unregistering.
            val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            (appContext ?: throw MissingContextException()).registerReceiver(null, intentFilter)?.let { batteryState ->
                return BatteryState(
                    getBatteryLevel(batteryState),
                    isCharging(batteryState),
                )
            }
            BelmetorSDKLogger.d("BELMETOR-Core", "Couldn't obtain battery status")
        } catch (e: MissingContextException) {
            // Rethrown so the generic catch below cannot turn a missing context into the fallback
            // state.
            throw e
        } catch (e: Exception) {
            BelmetorSDKLogger.e("BELMETOR-Core", "Got error while obtaining battery status", e)
        }
        // Same fallback as the helpers: level -1f and charging true.
        return BatteryState(-1f, true)
    }

    /**
     * @return [ConnectivityState] object containing the network information of the active network
     * @throws MissingContextException when the ApplicationContext is not initialized
     */
    fun getNetworkInfo(): ConnectivityState {
        val connectivityState = ConnectivityState()
        // Preset so every early return in fillNetworkInfo leaves "no_connection".
        connectivityState.setValue("no_connection")
        fillNetworkInfo(connectivityState)
        return connectivityState
    }

    /**
     * Gets the total and used runtime memory.
     *
     * e.g (`-1` for both used and total memory values) when couldn't get the actual memory info
     *
     * @return [ByteUsage] object containing the total and used application runtime memory.
     * @throws MissingContextException when either the ApplicationContext is not initialized
     */
    fun getMemoryUsage(): ByteUsage {
        activityManager?.let { am ->
            val memoryInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memoryInfo)
            val avail = memoryInfo.availMem
            val total = memoryInfo.totalMem
            // For example, total 4294967296 and available 1073741824 give used 3072 MB and total
            // 4096 MB.
            val used = total - avail
            return ByteUsage(
                toMegabytes(used),
                toMegabytes(total),
            )
        }
        // Reached when the ActivityManager service is unavailable.
        return ByteUsage(-1L, -1L)
    }

    /**
     * @return [ScreenOrientation] object containing the current device orientation
     * @throws MissingContextException when the ApplicationContext is not initialized
     */
    @Throws(MissingContextException::class)
    fun getScreenOrientation(): ScreenOrientation {
        val applicationContext = appContext ?: throw MissingContextException()
        return when (applicationContext.resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> ScreenOrientation.createLandscape()
            else -> ScreenOrientation.createPortrait()
        }
    }

    /**
     * @return external storage used in megabytes. `-1` if the actual storage used info couldn't be
     * obtained.
     */
    fun getStorageUsage(): ByteUsage {
        // totalSpace and freeSpace describe the whole volume holding the cache directory, so this
        // reports volume usage, not cache size.
        if (ActualExternalStorageState) {
            externalCacheDir?.takeIf { it.exists() }?.let { externalCacheDir ->
                val totalSpace = externalCacheDir.totalSpace
                val freeSpace = externalCacheDir.freeSpace
                return ByteUsage(
                    toMegabytes(totalSpace - freeSpace),
                )
            }
        }
        "Failed to retrieve external cached directory. External storage might not be mounted.".logDebug()
        // Also reached when storage is mounted but the cache directory is null or missing.
        return ByteUsage(-1L)
    }

    private val ActualExternalStorageState: Boolean
        get() = runCatching {
            @Suppress("DEPRECATION")
            Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }.onFailure { exception ->
            "Failed to check if external storage is mounted: ${exception.message}".logDebug()
        }.getOrDefault(false)

    class MissingContextException : Exception()

    companion object {
        // convert to a percentage
        private fun toPercent(value: Float): Float = (value * 100f)

        // convert to megabytes
        private fun toMegabytes(value: Long): Long = value / (1024 * 1024)
    }
}
