/*
 * Claims an FCM data map only when its courier value, ignoring case, is metrix, then hands the map
 * to FcmMessaging on the CPU executor.
 */
package ir.dorravo.notification.messaging.fcm

import ir.dorravo.internal.cpuExecutor

internal class FcmHandlerImpl(
    private val fcmMessaging: FcmMessaging
) : FcmHandler {
    override fun onMessageReceived(messageMap: Map<String, Any?>?): Boolean {
        if ((messageMap?.get("courier") as String?)?.lowercase() != "metrix") {
            return false
        }
        cpuExecutor { fcmMessaging.onMessage(messageMap) }
        return true
    }
}
