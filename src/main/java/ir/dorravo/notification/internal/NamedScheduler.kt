package ir.dorravo.notification.internal

import io.reactivex.Scheduler

/**
 * A wrapper for Schedulers in RxJava that gives names to their workers
 */
internal class NamedScheduler(val name: String, val scheduler: Scheduler) : Scheduler() {
    /**
     * Each worker wraps one from the underlying scheduler and carries this scheduler's name into
     * error logs.
     */
    override fun createWorker(): Worker {
        return NamedWorker(name, scheduler.createWorker())
    }
}
