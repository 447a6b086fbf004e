/*
 * Turns task options into WorkManager requests. Both paths set the network constraint and input
 * data through configure, add backoff from the options and enqueue. One-time work is unique only
 * when it has a task id, while periodic work is always unique by its id. The max-attempts count
 * rides in the input data so MetrixTask can compare it with its run attempt count.
 */
package ir.dorravo.internal.task

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.workDataOf
import ir.dorravo.utils.common.Time
import java.util.concurrent.TimeUnit

/** The input data of a task. */
fun taskDataOf(vararg pairs: Pair<String, Any?>): Data = workDataOf(*pairs)

/**
 * Schedules tasks through WorkManager with their options' constraints, backoff and policies.
 */
class TaskScheduler(private val context: Context) {
    // A null delay starts the work with no initial delay; every Time value reaches WorkManager as
    // milliseconds.
    fun scheduleTask(options: OneTimeTaskOptions, data: Data = Data.EMPTY, delay: Time? = null) {
        val request = OneTimeWorkRequest.Builder(options.task().java)
            .configure(options.networkType(), options.maxAttemptsCount(), data)
            .setInitialDelay(delay?.toMillis() ?: 0L, TimeUnit.MILLISECONDS)
            .setBackoffCriteria(options.backoffPolicy(), options.backoffDelay().toMillis(), TimeUnit.MILLISECONDS)
            .build()
        val workManager = WorkManager.getInstance(context)
        // Without a task id the request is enqueued plainly, so each call adds another work and
        // existingWorkPolicy is not used.
        options.taskId()?.let { workManager.enqueueUniqueWork(it, options.existingWorkPolicy(), request) } ?: workManager.enqueue(request)
    }

    fun schedulePeriodicTask(options: PeriodicTaskOptions, data: Data = Data.EMPTY) {
        val request = PeriodicWorkRequest.Builder(
            options.task().java,
            options.repeatInterval().toMillis(), TimeUnit.MILLISECONDS,
            options.flexibilityTime().toMillis(), TimeUnit.MILLISECONDS,
        )
            .configure(options.networkType(), options.maxAttemptsCount(), data)
            .setBackoffCriteria(options.backoffPolicy(), options.backoffDelay().toMillis(), TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(options.taskId(), options.existingWorkPolicy(), request)
    }

    // Copies the caller's data, then adds the max-attempts key, so a caller value under that same
    // key is replaced.
    private fun <B : WorkRequest.Builder<B, *>> B.configure(network: NetworkType, maxAttempts: Int, data: Data) =
        setConstraints(Constraints.Builder().setRequiredNetworkType(network).build())
            .setInputData(Data.Builder().putAll(data).putInt(MetrixTask.MAX_ATTEMPTS, maxAttempts).build())
}
