package ir.dorravo.internal

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

internal const val CPU_THREAD = "metrix-cpu"

private val cpu = Executors.newSingleThreadExecutor { Thread(it, CPU_THREAD) }
private val ui by lazy { Handler(Looper.getMainLooper()) }

/** Runs the block on the SDK's background thread, one block after another. */
fun cpuExecutor(block: () -> Unit) {
    cpu.execute(block)
}

/** Runs the block on the main thread. */
fun uiExecutor(block: () -> Unit) {
    ui.post(block)
}
