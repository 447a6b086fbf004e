package ir.dorravo.internal.task

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog

/**
 * A WorkManager worker that runs perform on the SDK's background thread; the TaskResult it sets decides success or
 * retry. A failing perform, a result not set in time, or a retry past the options' attempts count fails the work.
 */
abstract class MetrixTask(
    private val name: String,
    appContext: Context,
    workerParams: WorkerParameters,
) : Worker(appContext, workerParams) {

    abstract fun perform(result: TaskResult)

    override fun doWork(): Result {
        val result = TaskResult()
        cpuExecutor {
            try {
                perform(result)
            } catch (e: Exception) {
                Mlog.error("Task", "Task $name failed", e)
            }
        }
        val maxAttempts = inputData.getInt(MAX_ATTEMPTS, -1)
        return when (result.await(RESULT_TIMEOUT_SECONDS)) {
            false -> Result.success()
            true -> if (maxAttempts in 1..runAttemptCount + 1) Result.failure() else Result.retry()
            null -> Result.failure()
        }
    }

    internal companion object {
        const val MAX_ATTEMPTS = "metrix_max_attempts"
        const val RESULT_TIMEOUT_SECONDS = 60L
    }
}
