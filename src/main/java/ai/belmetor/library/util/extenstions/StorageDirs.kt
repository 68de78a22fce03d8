/*
 * Resolves the app's internal files directory and the external one from getExternalFilesDir(null),
 * each through its own parameterizedNullRetryLazy holder keyed by Context. The external directory
 * can be null when shared storage is unavailable.
 */
package ai.belmetor.library.util.extenstions

import ai.belmetor.library.util.parameterizedNullRetryLazy
import android.content.Context
import java.io.File

private val externalDirLazy =
    parameterizedNullRetryLazy { context: Context -> context.getExternalFilesDir(null) }

private val internalDirLazy =
    parameterizedNullRetryLazy { context: Context -> context.filesDir }

internal fun getExternalDir(context: Context): File? = externalDirLazy.get(context)

internal fun getInternalDir(context: Context): File? = internalDirLazy.get(context)
