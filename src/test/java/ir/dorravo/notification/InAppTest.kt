/*
 * Checks in-app messages on their way from a server fetch or a push to the page shown over a
 * resumed activity. A shown message is found by walking the activity's view tree for its single
 * WebView and reading the URL Robolectric recorded as last loaded. It is closed by clicking the
 * TextView that shows the cross. Events are read back from the local server. The last test
 * round-trips the message JSON through the Moshi adapter.
 */
package ir.dorravo.notification

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.lorrevel.Host
import com.squareup.moshi.Moshi
import ir.dorravo.SdkHost
import ir.dorravo.notification.inapp.InAppMessageLayout
import ir.dorravo.notification.messages.downstream.InAppMessage
import ir.dorravo.notification.tasks.GetInAppMessagesTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppTest {
    private val server = SdkHost.startServer()

    @After
    fun stop() = server.stop()

    /**
     * The id is the last URL segment, which awaitShown matches with endsWith.
     */
    private fun message(id: String) = """{"id":"$id","campaignId":"c-$id","url":"https://example.com/$id","alignment":"CENTER"}"""

    /**
     * Depth-first, parent before children; a view that is not a ViewGroup gives only itself.
     */
    private fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The page of the in-app message shown over the activity, if any. */
    private fun shown(activity: Activity) = views(activity.window.decorView).filterIsInstance<WebView>().singleOrNull()?.let { shadowOf(it).lastLoadedUrl }

    private fun awaitShown(activity: Activity, id: String) = Host.await("in-app $id") { shown(activity)?.takeIf { it.endsWith("/$id") } }

    /**
     * first throws when no close button is on screen, which fails the test.
     */
    private fun close(activity: Activity) = views(activity.window.decorView).filterIsInstance<TextView>().first { it.text == "✕" }.performClick()

    private fun resumedActivity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun heldMessagesAreFetchedAfterStartAndShownWhenAnActivityResumes() {
        // The message is held on the server before the app starts, so only the fetch task can
        // bring it in.
        server.holdInAppMessage("xameen", message("f"))
        val app = SdkHost.startApp()
        val fetch = Host.await("the fetch") { WorkManager.getInstance(app).getWorkInfosByTag(GetInAppMessagesTask::class.java.name).get().firstOrNull() }
        // The fetch task waits on constraints, and the test driver marks them met so it runs.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(fetch.id)
        val activity = resumedActivity()
        awaitShown(activity, "f")
        SdkHost.event(server, "shown", "f")
    }

    @Test
    fun pushedMessagesShowOneAtATimeAndNotAgain() {
        SdkHost.startApp()
        val activity = resumedActivity()
        // type 4 is the push type these tests use for in-app messages.
        SdkHost.push(message("a"), type = 4)
        SdkHost.push(message("b"), type = 4)
        awaitShown(activity, "a")
        close(activity)
        SdkHost.event(server, "dismissed", "a")
        // b appears only after a is closed, so only one message is shown at a time.
        awaitShown(activity, "b")
        close(activity)
        // a is pushed again after it was shown, so c must come next and a must appear in only one
        // shown event.
        SdkHost.push(message("a"), type = 4)
        SdkHost.push(message("c"), type = 4)
        awaitShown(activity, "c")
        assertEquals(1, server.events.count { it.contains("\"shown\"") && it.contains("\"a\"") })
    }

    @Test
    fun pausedMessagesWaitUntilResumed() {
        SdkHost.startApp()
        val activity = resumedActivity()
        MetrixNotification.pauseInAppMessages(true)
        assertTrue(MetrixNotification.isInAppMessagingPaused())
        SdkHost.push(message("p"), type = 4)
        // While messaging is paused the message waits in pendingMessages under its id; waiting for
        // it first makes the null check below meaningful.
        Host.await("the message to wait") { ir.dorravo.notification.inapp.InAppLifecycle.pendingMessages["p"] }
        assertNull(shown(activity))
        MetrixNotification.pauseInAppMessages(false)
        assertFalse(MetrixNotification.isInAppMessagingPaused())
        awaitShown(activity, "p")
    }

    @Test
    fun aMessageWrittenAndReadBackKeepsItsLayoutDurationAndDismiss() {
        val adapter = Moshi.Builder().add(MoshiTypes.MessageAdapter).build().adapter(InAppMessage::class.java)
        val banner = """{"id":"t","campaignId":"c","url":"https://example.com/t","alignment":"TOP","duration":2500,"should_vertical_drag_dismiss":true}"""
        // The JSON is read, written and read again, so any field lost on writing would show.
        val content = adapter.fromJson(adapter.toJson(adapter.fromJson(banner)))!!.content
        // TOP alignment must read back as the top banner layout.
        assertEquals(listOf(InAppMessageLayout.TOP_BANNER, 2500L, true), listOf(content.layout, content.duration, content.shouldVerticalDragDismiss))
    }
}
