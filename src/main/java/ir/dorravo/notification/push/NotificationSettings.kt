/*
 * Holds the app's notification choices: both switches persist in storage under fixed keys and
 * default to on, while the listener exists only in memory.
 */
package ir.dorravo.notification.push

import android.content.Context
import ir.dorravo.internal.MetrixStorage

/**
 * The app's choices for notifications, kept in storage.
 */
internal class NotificationSettings(@Suppress("UNUSED_PARAMETER") context: Context, metrixStorage: MetrixStorage) {
    @JvmField
    var listener: MetrixNotificationListener? = null

    var enabled by metrixStorage.storedBoolean("notifications_enabled", true)

    var isCustomSoundEnabled by metrixStorage.storedBoolean("custom_sound_enabled", true)
}
