package ir.dorravo.internal.init

import android.content.Context

/**
 * A module's start: preInitialize for every module first, then postInitialize for those that succeeded.
 */
abstract class MetrixComponentInitializer {
    open fun preInitialize(context: Context) {}
    open fun postInitialize(context: Context) {}
}
