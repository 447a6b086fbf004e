/*
 * Batches config changes sent through the relay and writes them to SharedPreferences. Each change
 * is moved onto the config scheduler and added to pendingChanges. throttleLast then waits 50 ms,
 * so a burst of changes leads to a single write that holds everything gathered so far. After each
 * write, both pending collections are cleared.
 */
package ir.dorravo.notification.internal

import android.content.SharedPreferences
import androidx.core.content.edit
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.log.Mlog
import ir.dorravo.notification.utils.rx.PublishRelay
import ir.dorravo.notification.utils.rx.keepDoing
import java.util.concurrent.TimeUnit

internal class NotificationConfig(configStore: SharedPreferences, moshi: MetrixMoshi) {
    val preferences: SharedPreferences = configStore
    val relay = PublishRelay.create<ConfigChange>()
    /**
     * Changes are kept in arrival order and applied in that order, so the last change to a key
     * wins. For example, an update of k followed by a removal of k in the same window leaves k
     * absent.
     */
    val pendingChanges = mutableListOf<ConfigChange>()
    val pendingChangesByKey = mutableMapOf<String, ConfigChange>()

    init {
        val tag = "Config"
        relay
            .observeOn(NotificationSchedulers.config)
            .doOnNext { pendingChanges.add(it) }
            .throttleLast(50, TimeUnit.MILLISECONDS, NotificationSchedulers.config)
            .keepDoing(tag) {
                // All changes from one window go through a single editor and are applied together.
                preferences.edit {
                    for (change in pendingChanges) {
                        when (change.type) {
                            0 -> putString(change.key, change.value)
                            // Types other than 0 and 1 are skipped here; the trace log below shows
                            // them as UNKNOWN CHANGE.
                            1 -> remove(change.key)
                        }
                    }
                }
                Mlog.trace(tag, "Persisted ${pendingChanges.size} config changes",
                    "Changes" to pendingChanges.map {
                        when (it.type) {
                            0 -> "UPDATE ${it.key} -> ${it.value}"
                            1 -> "REMOVE ${it.key}"
                            else -> "UNKNOWN CHANGE"
                        }
                    }
                )
                // Clearing only after the write means the next window starts empty.
                pendingChanges.clear()
                pendingChangesByKey.clear()
            }
    }
}
