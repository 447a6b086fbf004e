package com.lorrevel

import android.os.Looper
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** The messages the plug-ins send to Unity, taken in order of arrival. */
object UnityMessages {
    /** What Unity receives next for that method (async answers come on the main thread). */
    fun next(method: String): JSONObject {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            UnityPlayer.messages.firstOrNull { it[1] == method }?.let {
                UnityPlayer.messages.remove(it)
                return JSONObject(it[2])
            }
            Thread.sleep(20)
        }
        throw AssertionError("Unity received no $method")
    }
}
