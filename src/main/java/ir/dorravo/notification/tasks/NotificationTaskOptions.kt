/*
 * Gives the module's task options their config objects and fills two tasks' dependencies from
 * their providers. Each injector has to run on a task before the task reads those fields.
 */
package ir.dorravo.notification.tasks

import ir.dorravo.internal.task.OneTimeTaskOptions
import ir.dorravo.internal.task.PeriodicTaskOptions
import ir.dorravo.notification.di.UserIdProvider_Provider
import ir.dorravo.notification.inapp.InAppMessageControllerFactory_Provider
import ir.dorravo.notification.messaging.fcm.FcmTokenHandler_Provider
import ir.dorravo.notification.messaging.fcm.FcmTokenStore_Provider
import ir.dorravo.notification.network.NetworkCourier_Provider

/** Options of the module's one-time tasks, which read stored config. */
internal abstract class NotificationOneTimeTaskOption : OneTimeTaskOptions() {
    /**
     * A getter, so each read builds a new config object instead of reusing one.
     */
    val notificationConfig get() = OneTimeTaskOptionNotificationConfig()
}

internal abstract class NotificationPeriodicTaskOptions : PeriodicTaskOptions() {
    val notificationConfig get() = PeriodicTaskOptionsNotificationConfig()
}

internal object FcmTokenRegistrationTask_FieldsInjector {
    fun injectFields(task: FcmTokenRegistrationTask) {
        // Every field is assigned the instance its provider returns.
        task.fcmTokenHandler = FcmTokenHandler_Provider.get()
        task.fcmTokenStore = FcmTokenStore_Provider.get()
    }
}

internal object GetInAppMessagesTask_FieldsInjector {
    fun injectFields(task: GetInAppMessagesTask) {
        task.inAppMessageCtrlFactory = InAppMessageControllerFactory_Provider.get()
        task.networkCourier = NetworkCourier_Provider.get()
        task.userIdProvider = UserIdProvider_Provider.get()
    }
}
