/*
 * Reports a completed boot by pushing true into the notification lifecycle's bootCompletedRelay,
 * after first checking that the notification component is registered.
 */
package ir.dorravo.notification.receivers

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.notification.NotificationLifecycle_Provider
import ir.dorravo.notification.di.NotificationComponent

/**
 * Reports a completed device boot to the notification lifecycle.
 */
internal class BootNotificationEnabler : Function0<Unit> {
    override fun invoke() {

        // The lookup result is discarded and serves only as a guard: without a
        // NotificationComponent this throws MetrixException and the relay is never touched.
        MetrixInternals.getComponent(NotificationComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Notification instance in BootCompletedIntentReceiver")

        NotificationLifecycle_Provider.get().bootCompletedRelay.accept(true)
    }

    companion object {
        /**
         * This single shared instance is the one BootCompletedIntentReceiver passes to
         * cpuExecutor.
         */
        val instance = BootNotificationEnabler()
    }
}
