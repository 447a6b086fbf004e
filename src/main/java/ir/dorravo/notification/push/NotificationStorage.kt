package ir.dorravo.notification.push

import io.reactivex.Completable
import io.reactivex.Maybe
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.utils.common.ApplicationInfoHelper
import ir.dorravo.utils.common.now

/**
 * The messages kept for later: scheduled ones (messages), and events to show when the app is next opened or updated,
 * each under its wrapper id; and the launcher badge count.
 */
internal class NotificationStorage(private val appHelper: ApplicationInfoHelper, metrixStorage: MetrixStorage) {
    class StoredEventObject(val wrapperId: String, val message: NotificationMessage)

    val messages = metrixStorage.storedMap("scheduled_notifications", NotificationMessage::class.java)
    private val events = metrixStorage.storedMap("notification_events", NotificationMessage::class.java)
    private val updateEventStoredAt = metrixStorage.storedLong("update_event_stored_at", 0L)
    val badgeCount = metrixStorage.storedInt("badge_count", 0)

    fun storeEvent(wrapperId: String, message: NotificationMessage) {
        if (message.delayUntil == UPDATE) updateEventStoredAt.set(now().toMillis())
        events[wrapperId] = message
    }

    private fun find(kind: String) = Maybe.fromCallable {
        events.entries.firstOrNull { it.value.delayUntil == kind }?.let { StoredEventObject(it.key, it.value) }
    }

    fun findUpdateEvent() = find(UPDATE)

    fun findDelayedEvent() = find(OPEN)

    /** An update event waits until the app has been updated since it was stored. */
    fun isPending(event: StoredEventObject): Boolean {
        val updatedAt = appHelper.getApplicationDetails(appHelper.packageName)?.lastUpdateTime ?: return false
        return event.message.delayUntil == UPDATE && updatedAt > updateEventStoredAt.get()
    }

    /** Drops the update event that was due, and so shown; one that still waits for the update stays. */
    fun onDone() {
        events.entries.filter { isPending(StoredEventObject(it.key, it.value)) }.forEach { events.remove(it.key) }
    }

    fun remove(event: StoredEventObject): Completable = Completable.fromAction { remove(event.wrapperId) }

    fun remove(wrapperId: String) = events.remove(wrapperId)

    companion object {
        const val UPDATE = "update"
        const val OPEN = "open"
    }
}
