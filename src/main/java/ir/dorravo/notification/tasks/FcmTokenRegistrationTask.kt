/*
 * Defines a background task that keeps the FCM token registered. It reads the stored token state
 * and reports success when it is SYNCED; otherwise it asks the handler to register and refresh the
 * token and reports retry. The registration cause arrives in the input data under
 * DATA_REGISTRATION_CAUSE. Two option classes schedule the task either once or daily, both on a
 * connected network and with the same stored backoff settings.
 */
package ir.dorravo.notification.tasks

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.task.MetrixTask
import ir.dorravo.internal.task.TaskResult
import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.internal.NotificationException
import ir.dorravo.notification.messaging.fcm.FcmTokenHandler
import ir.dorravo.notification.messaging.fcm.FcmTokenState
import ir.dorravo.notification.messaging.fcm.FcmTokenStore
import ir.dorravo.utils.common.Time
import ir.dorravo.utils.common.assertCpuExecutor
import ir.dorravo.utils.common.days
import ir.dorravo.utils.common.hours
import ir.dorravo.utils.common.millis
import ir.dorravo.utils.common.seconds
import ir.dorravo.internal.MetrixInternals
import kotlin.reflect.KClass

internal class FcmTokenRegistrationTask(
    context: Context,
    workerParameters: WorkerParameters,
) : MetrixTask("FcmTokenRegistration", context, workerParameters) {

    /**
     * Set by FcmTokenRegistrationTask_FieldsInjector inside perform, so reading it before
     * perform's injection step throws UninitializedPropertyAccessException.
     */
    lateinit var fcmTokenHandler: FcmTokenHandler

    /**
     * Injected the same way; the token state it returns decides whether the run succeeds or
     * retries.
     */
    lateinit var fcmTokenStore: FcmTokenStore

    override fun perform(result: TaskResult) {
        assertCpuExecutor()
        // Throws NotificationException when the component is absent, so the injector on the next
        // line only runs once the component exists.
        MetrixInternals.getComponent(NotificationComponent::class.java)
            ?: throw NotificationException("Component not found")
        FcmTokenRegistrationTask_FieldsInjector.injectFields(this)

        // A missing cause becomes an empty string through orEmpty, so registerToken never receives
        // null.
        val registrationCause = inputData.getString(DATA_REGISTRATION_CAUSE).orEmpty()

        fcmTokenStore.fetchTokenState()
            .map { state ->
                runCatching {
                    when (state) {
                        FcmTokenState.SYNCED -> result.success()
                        else -> {
                            // Any state other than SYNCED registers with the cause and then
                            // refreshes the token, and retry makes the task run again later and
                            // recheck the state.
                            fcmTokenHandler.registerToken(registrationCause)
                            fcmTokenHandler.refreshToken()
                            result.retry()
                        }
                    }
                }.onFailure {
                    Mlog.warn("FCM", "The FCM token registration has been failed", it)
                }
            }.subscribe()
    }

    /**
     * One-time schedule on a connected network that replaces pending work with the same id; the
     * backoff policy defaults to EXPONENTIAL, and a stored delay of 5000 becomes millis(5000),
     * while the default -1 falls back to 30 seconds.
     */
    class OneTimeOptions : NotificationOneTimeTaskOption() {
        override fun taskId(): String = "metrix_fcm_token_registration_one_time"
        override fun networkType(): NetworkType = NetworkType.CONNECTED
        override fun backoffPolicy(): BackoffPolicy = notificationConfig.storedObject("registration_backoff_policy", BackoffPolicy.EXPONENTIAL, BackoffPolicy::class.java).get()
        // A negative stored delay means none is configured
        override fun backoffDelay(): Time = notificationConfig.storedLong("registration_backoff_delay", -1L).get().takeIf { it >= 0 }?.let { millis(it) } ?: seconds(30L)
        override fun task(): KClass<FcmTokenRegistrationTask> = FcmTokenRegistrationTask::class
        override fun existingWorkPolicy(): ExistingWorkPolicy = ExistingWorkPolicy.REPLACE
    }

    /**
     * Periodic schedule repeating daily with one hour of flex and a maxAttemptsCount of 10,
     * reading the same stored backoff keys as OneTimeOptions and replacing an existing periodic
     * job with the same id.
     */
    class PeriodicOptions : NotificationPeriodicTaskOptions() {
        override fun taskId(): String = "metrix_fcm_token_registration_periodic"
        override fun maxAttemptsCount() = 10
        override fun repeatInterval(): Time = days(1L)
        override fun flexibilityTime(): Time = hours(1L)
        override fun networkType(): NetworkType = NetworkType.CONNECTED
        // A negative stored delay means none is configured
        override fun backoffDelay(): Time = notificationConfig.storedLong("registration_backoff_delay", -1L).get().takeIf { it >= 0 }?.let { millis(it) } ?: seconds(30L)
        override fun backoffPolicy(): BackoffPolicy = notificationConfig.storedObject("registration_backoff_policy", BackoffPolicy.EXPONENTIAL, BackoffPolicy::class.java).get()
        override fun task(): KClass<FcmTokenRegistrationTask> = FcmTokenRegistrationTask::class
        override fun existingWorkPolicy(): ExistingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.REPLACE
    }

    companion object {
        /**
         * perform reads the cause from this input-data key, so a cause stored under any other key
         * is read as empty.
         */
        const val DATA_REGISTRATION_CAUSE = "cause"
    }
}
