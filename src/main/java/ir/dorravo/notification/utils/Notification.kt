package ir.dorravo.notification.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Patterns
import androidx.core.app.NotificationManagerCompat
import ir.dorravo.notification.R

const val DEFAULT_CHANNEL_ID = "metrix_default_channel"

fun Context.createDefaultNotificationChannel() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val channel = NotificationChannel(DEFAULT_CHANNEL_ID, getString(R.string.metrix_app_name), NotificationManager.IMPORTANCE_DEFAULT)
    (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
}

fun Context.areNotificationsEnabled() = NotificationManagerCompat.from(this).areNotificationsEnabled()

/** PendingIntent flags: the extras are updated, and from API 23 the intent is immutable. */
fun notificationFlag() =
    PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0

/** Shows the count on the app's launcher icon, where the launcher takes the badge broadcast. */
fun applyShortcutBadge(context: Context, count: Int) {
    val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component ?: return
    context.sendBroadcast(
        Intent("android.intent.action.BADGE_COUNT_UPDATE")
            .putExtra("badge_count", count)
            .putExtra("badge_count_package_name", context.packageName)
            .putExtra("badge_count_class_name", launcher.className)
    )
}

/** The key under which a scheduled message is stored. */
fun wrapperIdOfMessage(messageId: String) = "wrapper_$messageId"

fun isValidWebUrl(url: String?) =
    url != null && (url.startsWith("http://") || url.startsWith("https://")) && Patterns.WEB_URL.matcher(url).matches()
