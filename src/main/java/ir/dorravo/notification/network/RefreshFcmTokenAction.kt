/*
 * A task, run through cpuExecutor by NetworkMonitor, that asks the handler from
 * FcmTokenHandler_Provider to refresh the token.
 */
package ir.dorravo.notification.network

import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.messaging.fcm.FcmTokenHandler_Provider

internal class RefreshFcmTokenAction(private val component: NotificationComponent) : () -> Unit {
    override fun invoke() {
        FcmTokenHandler_Provider.get().refreshToken()
    }

}
