package ir.dorravo.internal.task

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The outcome that a task's perform sets, at once or later from a callback.
 */
class TaskResult {
    private val done = CountDownLatch(1)

    @Volatile
    internal var retry: Boolean? = null
        private set

    fun success() = finish(false)

    fun retry() = finish(true)

    private fun finish(retry: Boolean) {
        if (this.retry == null) this.retry = retry
        done.countDown()
    }

    /** True to retry, false on success, null when nothing was set in time. */
    internal fun await(seconds: Long): Boolean? {
        done.await(seconds, TimeUnit.SECONDS)
        return retry
    }
}
