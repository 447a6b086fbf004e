/*
 * Options that TaskScheduler.schedulePeriodicTask reads to build a unique periodic WorkManager
 * request; taskId names the unique work, and existingWorkPolicy decides what happens when work
 * with that id is already enqueued.
 */
package ir.dorravo.internal.task

import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import ir.dorravo.utils.common.Time
import kotlin.reflect.KClass

/**
 * How a periodic task runs: every repeatInterval, within flexibilityTime at the end of it.
 */
abstract class PeriodicTaskOptions {
    abstract fun taskId(): String
    abstract fun repeatInterval(): Time
    abstract fun flexibilityTime(): Time
    open fun networkType(): NetworkType = NetworkType.NOT_REQUIRED
    /**
     * Any value below 1, such as the default -1, never stops MetrixTask from retrying.
     */
    open fun maxAttemptsCount(): Int = -1
    abstract fun backoffPolicy(): BackoffPolicy
    abstract fun backoffDelay(): Time
    abstract fun task(): KClass<out MetrixTask>
    abstract fun existingWorkPolicy(): ExistingPeriodicWorkPolicy
}
