/*
 * Turns each event of a registered type into JSON, queues it under a lock, and lets one delayed
 * flush per burst post the whole queue as a single array. MessageRegistry fills the registered
 * map, newMessage adds to the queue, and flush runs on the courier's one thread and removes only
 * what it sent.
 */
package ir.dorravo.internal.messaging.message

import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.network.ServiceGenerator
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Sends the modules' events to the SDK's event collector: each event is written as JSON and queued; the queue goes
 * out as one JSON array shortly after, and stays queued for the next try when the server can't be reached.
 */
class MessageCourier(val moshi: MetrixMoshi) {
    /**
     * Filled by MessageRegistry.register and keyed by exact class, so a subclass of a registered
     * event type is still dropped.
     */
    internal val registered = ConcurrentHashMap<Class<*>, String>()
    private val queue = mutableListOf<String>()
    private val sender = Executors.newSingleThreadScheduledExecutor { Thread(it, "metrix-courier") }
    private val client = OkHttpClient()
    /**
     * Guarded by the queue lock; true while a flush is pending, so a burst of events schedules one
     * send.
     */
    private var flushScheduled = false

    fun newMessage(message: SystemEvent, priority: SendPriority) {
        if (!registered.containsKey(message.javaClass)) {
            Mlog.warn("Messaging", "Dropped an event of an unregistered type", "Event" to message.event)
            return
        }
        val json = moshi.adapter(message.javaClass).toJson(message)
        synchronized(queue) {
            queue.add(json)
            if (flushScheduled) return
            flushScheduled = true
        }
        sender.schedule(::flush, BATCH_DELAY_MILLIS, TimeUnit.MILLISECONDS)
    }

    private fun flush() {
        // Clears the flag before copying, so an event added while this send is in flight schedules
        // a new flush.
        val batch = synchronized(queue) { flushScheduled = false; queue.toList() }
        if (batch.isEmpty()) return
        val request = Request.Builder()
            .url(ServiceGenerator.baseUrl(DEFAULT_URL) + "events")
            .post(RequestBody.create(MediaType.parse("application/json"), batch.joinToString(",", "[", "]")))
            .build()
        // A thrown error, as with no network, counts as not sent.
        val sent = runCatching { client.newCall(request).execute().use { it.isSuccessful } }.getOrDefault(false)
        if (sent) {
            // Removes only the first batch.size entries; events added during the send were
            // appended after them and stay.
            synchronized(queue) { queue.subList(0, batch.size).clear() }
            Mlog.debug("Messaging", "Events sent", "Count" to batch.size)
        } else {
            // Nothing is rescheduled here, so these go out with the flush that the next new event
            // schedules.
            Mlog.warn("Messaging", "Sending events failed, they stay queued", "Count" to batch.size)
        }
    }

    private companion object {
        const val DEFAULT_URL = "https://events.notifications.example/"
        const val BATCH_DELAY_MILLIS = 500L
    }
}

object MessageCourier_Provider {
    private var instance: MessageCourier? = null

    /**
     * Built once, on the first call, with the Moshi of the Core component registered at app start;
     * without that component the !! throws.
     */
    fun get() = instance ?: MessageCourier(MetrixInternals.getComponent(CoreComponent::class.java)!!.metrixMoshi()).also { instance = it }
}
