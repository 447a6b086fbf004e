package ir.dorravo.internal.log

import android.util.Log

/**
 * The SDK's log, written to Logcat. Each level is called as level(tag, items...), where the strings make the
 * message, pairs are data and a throwable is the error; or built as level.message(..).withTag(..)...log().
 */
object Mlog {
    val trace = Level(Log.VERBOSE)
    val debug = Level(Log.DEBUG)
    val info = Level(Log.INFO)
    val warn = Level(Log.WARN)
    val error = Level(Log.ERROR)
    val wtf = Level(Log.ASSERT)

    class Level(private val priority: Int) {
        operator fun invoke(tag: String, vararg items: Any?) {
            val message = items.filterIsInstance<String>().joinToString(" - ")
            val data = items.filterIsInstance<Pair<*, *>>().joinToString { "${it.first}: ${it.second}" }
            val error = items.filterIsInstance<Throwable>().firstOrNull()
            write(priority, tag, if (data.isEmpty()) message else "$message [$data]", error)
        }

        fun message(message: String) = Entry(priority, message)
    }

    class Entry(private var priority: Int, private val message: String) {
        private var tag = "Metrix"
        private var error: Throwable? = null

        fun withTag(tag: String) = apply { this.tag = tag }
        fun withError(error: Throwable) = apply { this.error = error }
        fun useLogCatLevel(level: LogLevel) = apply { priority = level.priority }
        fun log() = write(priority, tag, message, error)
    }

    private fun write(priority: Int, tag: String, message: String, error: Throwable?) {
        Log.println(priority, "Metrix/$tag", if (error == null) message else "$message\n${Log.getStackTraceString(error)}")
    }
}
