/*
 * Holds the shared services that message handlers reach through their dispatcher: post office,
 * courier holder, config, notification controller and status reporter. The in-app controller is
 * created once from the factory when the dispatcher is constructed, and every handler reuses it.
 */
package ir.dorravo.notification.messages

import ir.dorravo.notification.inapp.InAppMessageController
import ir.dorravo.notification.inapp.InAppMessageControllerFactory
import ir.dorravo.notification.internal.NotificationConfig
import ir.dorravo.notification.messaging.MessageCourierHolder
import ir.dorravo.notification.messaging.PostOffice
import ir.dorravo.notification.push.NotificationController
import ir.dorravo.notification.push.NotificationStatusReporter

internal class MessageDispatcher(
    val postOffice: PostOffice,
    val messageSender: MessageCourierHolder,
    val notificationConfig: NotificationConfig,
    val notificationCtrl: NotificationController,
    val notificationStatusReporter: NotificationStatusReporter,
    inAppMessageCtrlFactory: InAppMessageControllerFactory
) {

    val inAppMessageController: InAppMessageController =
        inAppMessageCtrlFactory.create()

}
