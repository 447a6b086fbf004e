package ir.dorravo.notification.tasks

import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.notification.di.MetrixStorage_Provider
import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.internal.NotificationException

/**
 * Provides the [MetrixStorage] for one-time notification tasks, failing when the notification component is missing.
 */

internal object OneTimeTaskOptionNotificationConfig : () -> MetrixStorage {
    /**
     * Resolved on every call. Throws NotificationException while NotificationComponent is
     * unavailable, so storage is never handed out before it.
     */
    override fun invoke(): MetrixStorage {
        return MetrixInternals
            .getComponent(NotificationComponent::class.java)
            ?.let { MetrixStorage_Provider.get() } ?: throw NotificationException("Component not found")
    }
}
