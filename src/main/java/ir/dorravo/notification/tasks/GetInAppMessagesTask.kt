/*
 * Fetches pending in-app messages for this app and automation user from the gateway and passes
 * each one to a controller for handling. After the component check and field injection, a single
 * request decides the task result: success once every message has been handled, and retry on a
 * request error. Options schedules the task as a single connected job with up to 5 attempts and
 * exponential backoff from 15 seconds.
 */
package ir.dorravo.notification.tasks

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import ir.dorravo.UserIdProvider
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.task.MetrixTask
import ir.dorravo.internal.task.OneTimeTaskOptions
import ir.dorravo.internal.task.TaskResult
import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.inapp.InAppMessageControllerFactory
import ir.dorravo.notification.internal.NotificationException
import ir.dorravo.notification.messages.downstream.InAppMessage
import ir.dorravo.notification.network.GatewayClient
import ir.dorravo.utils.common.Time
import ir.dorravo.utils.common.callBy
import ir.dorravo.utils.common.seconds
import kotlin.reflect.KClass

internal class GetInAppMessagesTask(
    context: Context,
    workerParameters: WorkerParameters
) : MetrixTask("GetInAppMessages", context, workerParameters) {

    lateinit var inAppMessageCtrlFactory: InAppMessageControllerFactory

    lateinit var networkCourier: GatewayClient

    lateinit var userIdProvider: UserIdProvider

    /**
     * A getter rather than a stored value, so create() is called again on every access, once per
     * handled message in perform.
     */
    private val inAppMessageCtrl get() = inAppMessageCtrlFactory.create()

    override fun perform(result: TaskResult) {
        // Throws NotificationException when the component is absent, before the injector on the
        // next line runs.
        MetrixInternals.getComponent(NotificationComponent::class.java)
            ?: throw NotificationException("Component not found")
        GetInAppMessagesTask_FieldsInjector.injectFields(this)
        // Requests messages of type IN_APP; callBy delivers the outcome to doOnSuccess or
        // doOnError.
        networkCourier.messageApi.getInAppMessages(MetrixInternals.appId, userIdProvider.automationUserId, "IN_APP")
            .callBy(
                doOnSuccess = { inAppMessages: List<InAppMessage> ->
                    Mlog.info("InApp", "There is ${inAppMessages.size} in app message to show")
                    inAppMessages.forEach {
                        // Messages are handled in list order, and an empty list goes straight to
                        // success.
                        inAppMessageCtrl.handleMessage(it)
                    }
                    result.success()
                },
                doOnError = { throwable ->
                    Mlog.error("InApp", "Error trying to retrieve in app messages", throwable)
                    result.retry()
                }
            )
    }

    /**
     * Exponential backoff starting at 15 seconds doubles the wait on each retry, for example 15,
     * 30, then 60 seconds.
     */
    class Options : OneTimeTaskOptions() {
        override fun taskId(): String = "metrix_get_in_app_messages_task"
        override fun networkType(): NetworkType = NetworkType.CONNECTED
        override fun maxAttemptsCount(): Int = 5
        override fun backoffPolicy(): BackoffPolicy = BackoffPolicy.EXPONENTIAL
        override fun backoffDelay(): Time = seconds(15L)
        override fun task(): KClass<GetInAppMessagesTask> = GetInAppMessagesTask::class
        override fun existingWorkPolicy(): ExistingWorkPolicy = ExistingWorkPolicy.REPLACE
    }
}
