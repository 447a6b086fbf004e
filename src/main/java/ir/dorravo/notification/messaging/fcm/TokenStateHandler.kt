/*
 * Reacts to a token state by scheduling registration work. SYNCING schedules a one-time
 * registration task, NO_TOKEN schedules a periodic one, and every other state does nothing beyond
 * the debug log. Both kinds of task carry "cause" set to "init" as task data.
 */
package ir.dorravo.notification.messaging.fcm

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.task.taskDataOf
import ir.dorravo.notification.tasks.FcmTokenRegistrationTask

internal class TokenStateHandler(
    private val fcmTokenHandler: FcmTokenHandler
) : (FcmTokenState) -> Unit {
    override fun invoke(state: FcmTokenState) {
        Mlog.debug("FcmToken", "Token state is $state")
        when (state) {
            FcmTokenState.SYNCING -> {
                Mlog.info("FcmToken", "Previous registration was not completed, performing registration")
                fcmTokenHandler.taskScheduler.scheduleTask(
                    FcmTokenRegistrationTask.OneTimeOptions(),
                    taskDataOf("cause" to "init")
                )
            }
            FcmTokenState.NO_TOKEN -> {
                // Unlike the single attempt made for SYNCING, NO_TOKEN gets a periodic task.
                fcmTokenHandler.taskScheduler.schedulePeriodicTask(
                    FcmTokenRegistrationTask.PeriodicOptions(),
                    taskDataOf("cause" to "init")
                )
            }
            else -> {
            }
        }
    }
}
