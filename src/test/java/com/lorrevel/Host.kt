package com.lorrevel

import android.os.Looper
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Android's side in the tests and the example: runs the main looper, its clock going on, until something happens. */
object Host {
    fun <T : Any> await(what: String, probe: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            probe()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no $what")
    }

    /** What Unity receives next for that method. */
    fun unityMessage(method: String): JSONObject = JSONObject(await(method) {
        UnityPlayer.messages.firstOrNull { it[1] == method }?.also { UnityPlayer.messages.remove(it) }
    }[2])
}
