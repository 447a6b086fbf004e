package ir.dorravo.notification.push

import android.content.Context
import ir.dorravo.internal.MetrixStorage
import kotlin.reflect.KProperty

/**
 * The app's choices for notifications, kept in storage; the Java API reaches the enabled flag through its delegate.
 */
internal class NotificationSettings(@Suppress("UNUSED_PARAMETER") context: Context, metrixStorage: MetrixStorage) {
    @JvmField
    var listener: MetrixNotificationListener? = null

    @JvmField
    val enabledDelegate = metrixStorage.storedBoolean("notifications_enabled", true)

    var enabled by enabledDelegate

    var isCustomSoundEnabled by metrixStorage.storedBoolean("custom_sound_enabled", true)

    companion object {
        @JvmField
        val delegatedProperties: Array<KProperty<*>> = arrayOf(NotificationSettings::enabled)
    }
}
