package ir.dorravo.notification.push

/** The app hears each notification shown, and the custom content a message carries. */
interface MetrixNotificationListener {
    fun onNotification(notificationData: NotificationData)
    fun onCustomContentNotification(data: Map<String, Any>)
}

data class NotificationData(val messageId: String, val title: String?, val content: String?)
