package ir.dorravo.notification.internal

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/** Runs work on the main thread. */
internal object MainThreadScheduler : Scheduler() {
    private val handler = Handler(Looper.getMainLooper())
    private val scheduler = Schedulers.from { handler.post(it) }

    override fun createWorker(): Worker = scheduler.createWorker()
}

private fun singleThread(name: String) = NamedScheduler(name, Schedulers.from(Executors.newSingleThreadExecutor { Thread(it, "metrix-$name") }))

internal object NotificationSchedulers {
    val config = singleThread("config")
}

/** Where downstream messages are parsed and handled, one after another. */
internal val messagingScheduler = singleThread("messaging")
