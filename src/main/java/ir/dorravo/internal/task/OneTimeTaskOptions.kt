package ir.dorravo.internal.task

import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import ir.dorravo.utils.common.Time
import ir.dorravo.utils.common.seconds
import kotlin.reflect.KClass

/**
 * How a one-time task runs. Without a task id each scheduling is a new work; -1 attempts means no limit.
 */
abstract class OneTimeTaskOptions {
    open fun taskId(): String? = null
    open fun networkType(): NetworkType = NetworkType.NOT_REQUIRED
    open fun maxAttemptsCount(): Int = -1
    open fun backoffPolicy(): BackoffPolicy = BackoffPolicy.EXPONENTIAL
    open fun backoffDelay(): Time = seconds(30L)
    abstract fun task(): KClass<out MetrixTask>
    open fun existingWorkPolicy(): ExistingWorkPolicy = ExistingWorkPolicy.REPLACE
}
