/*
 * Callable that, on each call, logs and schedules a one-time FCM token registration task through
 * the handler's scheduler.
 */
package ir.dorravo.notification.messaging.fcm

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.task.taskDataOf
import ir.dorravo.notification.tasks.FcmTokenRegistrationTask

internal class FcmRegistrationAction(private val fcmTokenHandler: FcmTokenHandler) : (FcmTokenState) -> Unit {
    override fun invoke(tokenState: FcmTokenState) {
        Mlog.info("FcmToken", "Registration is required, performing registration")
        // Each invocation schedules another task, tagged with cause "init" in its task data.
        fcmTokenHandler.taskScheduler.scheduleTask(
            FcmTokenRegistrationTask.OneTimeOptions(),
            taskDataOf("cause" to "init")
        )
    }
}
