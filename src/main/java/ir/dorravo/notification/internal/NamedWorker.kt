package ir.dorravo.notification.internal

import io.reactivex.Scheduler.Worker
import io.reactivex.disposables.Disposable
import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.utils.MetrixNotificationUnhandledException
import java.util.concurrent.TimeUnit

/**
 * This class makes sure that every work scheduled on it is executed safely,
 * logging any unhandled exception instead of letting it be thrown.
 */
internal class NamedWorker(val name: String, val worker: Worker) : Worker() {
    override fun dispose() {
        worker.dispose()
    }

    override fun isDisposed(): Boolean {
        return worker.isDisposed
    }

    /**
     * Delay and unit pass straight through; only the runnable is wrapped.
     */
    override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        // All works are run safely, so that no unhandled exception escapes them
        return worker.schedule({
            try {
                run.run()
            } catch (e: Throwable) {
                Mlog.wtf("Unhandled error occurred in $name", MetrixNotificationUnhandledException(e))
            }
        }, delay, unit)
    }
}
