/*
 * Tests the SDK's core runtime under Robolectric: startup, the post-init gate, task scheduling on
 * WorkManager, event delivery to a local server, and stored values. SdkHost.startApp clears the
 * module's static singletons, sets up a test WorkManager with a synchronous executor and runs the
 * initializer provider. Each test therefore starts from a process-like fresh state, and scheduled
 * work has reached its state by the time its WorkInfo is read.
 */
package ir.dorravo

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.CoreLifecycle
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.internal.messaging.message.MessageCourier_Provider
import ir.dorravo.internal.messaging.message.MessageRegistry_Provider
import ir.dorravo.internal.task.MetrixTask
import ir.dorravo.internal.task.OneTimeTaskOptions
import ir.dorravo.internal.task.TaskResult
import ir.dorravo.internal.task.taskDataOf
import ir.dorravo.lifecycle.di.LifecycleComponent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RuntimeTest {
    @Test
    fun appStartRegistersTheComponentsAndCompletesPostInit() {
        SdkHost.startApp()
        assertNotNull(MetrixInternals.getComponent(LifecycleComponent::class.java))
        assertTrue(MetrixInternals.getComponent(CoreComponent::class.java)!!.coreLifecycle().isPostInitComplete())
        assertEquals("xameen", MetrixInternals.appId)
    }

    @Test
    fun waitForPostInitRunsActionsOnceStarted() {
        val lifecycle = CoreLifecycle()
        val ran = mutableListOf<String>()
        // An action queued before postInitComplete is held; one queued afterwards runs at once,
        // and the order of both is kept.
        lifecycle.waitForPostInit { ran += "before" }
        assertEquals(emptyList<String>(), ran)
        lifecycle.postInitComplete()
        lifecycle.waitForPostInit { ran += "after" }
        assertEquals(listOf("before", "after"), ran)
    }

    class OutcomeTask(context: Context, params: WorkerParameters) : MetrixTask("Outcome", context, params) {
        override fun perform(result: TaskResult) {
            // Reads the "succeed" flag from the input data, defaulting to false, so missing data
            // means a retry.
            if (inputData.getBoolean("succeed", false)) result.success() else result.retry()
        }
    }

    class OutcomeOptions(private val id: String, private val attempts: Int) : OneTimeTaskOptions() {
        override fun taskId() = id
        /**
         * Called with -1 and with 1 below: with 1 a retry ends the work as FAILED, while with -1
         * the retried work stays ENQUEUED.
         */
        override fun maxAttemptsCount() = attempts
        override fun task() = OutcomeTask::class
    }

    @Test
    fun scheduledTaskSucceedsRetriesOrRunsOutOfAttempts() {
        val app = SdkHost.startApp()
        val scheduler = MetrixInternals.getComponent(CoreComponent::class.java)!!.taskScheduler()
        fun outcome(attempts: Int, succeed: Boolean): WorkInfo.State {
            val id = "outcome-$attempts-$succeed"
            scheduler.scheduleTask(OutcomeOptions(id, attempts), taskDataOf("succeed" to succeed))
            // The unique work name is the task id, so each id yields one WorkInfo, and single()
            // fails otherwise.
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork(id).get().single().state
        }
        assertEquals(WorkInfo.State.SUCCEEDED, outcome(-1, succeed = true))
        assertEquals(WorkInfo.State.ENQUEUED, outcome(-1, succeed = false))
        assertEquals(WorkInfo.State.FAILED, outcome(1, succeed = false))
    }

    @Test
    fun courierDeliversRegisteredEventsToTheServer() {
        val server = SdkHost.startServer()
        try {
            SdkHost.startApp()
            // The "ping" type is registered before newMessage sends a PingEvent.
            MessageRegistry_Provider.get().withSystemEvent("ping", PingEvent::class.java).register()
            MessageCourier_Provider.get().newMessage(PingEvent("hello"), SendPriority.WHENEVER)
            // Polls up to 100 times at 20 ms, about two seconds, for the server to record an
            // event; single() then fails on none or on several.
            repeat(100) { if (server.events.isEmpty()) Thread.sleep(20) }
            val event = JSONObject(server.events.single())
            assertEquals("ping", event.getString("event"))
            assertEquals("hello", event.getString("note"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun storedValuesSurviveANewStorage() {
        val app = SdkHost.startApp()
        // A second MetrixStorage over the same app reads what the first wrote, so the values
        // outlive the object; -1 is only the default when nothing is stored.
        MetrixStorage(app, MetrixMoshi()).apply {
            storedLong("delay", -1).set(5000)
            // The boxed Long class is passed because the map's values are handled as objects.
            storedMap("times", Long::class.javaObjectType)["a"] = 7L
        }
        MetrixStorage(app, MetrixMoshi()).apply {
            assertEquals(5000L, storedLong("delay", -1).get())
            assertEquals(mapOf("a" to 7L), storedMap("times", Long::class.javaObjectType))
        }
    }
}
