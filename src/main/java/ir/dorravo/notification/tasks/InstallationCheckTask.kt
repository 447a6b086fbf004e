/*
 * Runs a one-time background check of whether an APK offered by a notification got installed. The
 * download id in the task input selects a pending-install record from the app installer. The task
 * compares that package's current last-update time with the time stored in the record. It then
 * queues either an AppInstall or an AppNotInstall tracking message with the stored interaction
 * timestamps. In both cases it clears the message's interaction stats and the pending record, so
 * each download is reported once.
 */
package ir.dorravo.notification.tasks

import android.content.Context
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.internal.task.MetrixTask
import ir.dorravo.internal.task.OneTimeTaskOptions
import ir.dorravo.internal.task.TaskResult
import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.internal.NotificationException
import ir.dorravo.notification.messaging.TrackNotification
import ir.dorravo.notification.push.AppInstallException
import ir.dorravo.notification.push.NotificationAppInstaller_Provider
import ir.dorravo.utils.common.now
import kotlin.reflect.KClass

internal class InstallationCheckTask(
    context: Context,
    workerParameters: WorkerParameters,
) : MetrixTask(
    name = "InstallationCheck",
    appContext = context,
    workerParams = workerParameters
) {

    override fun perform(result: TaskResult) {
        // The component is fetched only to check that it exists; a missing component aborts the
        // task with an exception before any state is read.
        MetrixInternals
            .getComponent(NotificationComponent::class.java)
            ?: throw NotificationException("Component not found")
        val appInstaller = NotificationAppInstaller_Provider.get()
        // A missing input value defaults to 0, so the lookup below uses the key "0", and the task
        // throws unless a record is stored under that key.
        val installationId = inputData.getLong(DOWNLOAD_ID, 0)


        // Check if an apk update has been done
        val pendingInstall = appInstaller.pendingInstalls[installationId.toString()]
            ?: throw AppInstallException("Attempting to get pending install which does not exist")

        val applicationDetails = appInstaller.applicationInfoHelper.getApplicationDetails(pendingInstall.packageName)

        val applicationLastUpdateTime = applicationDetails?.lastUpdateTime
        val pendingInstallLastUpdate = pendingInstall.lastUpdateTime
        // The install counts as done only if the package details exist and carry an update time,
        // and the record has no time or an older one. For example, recorded 1000 and installed
        // 1500 gives AppInstall, while installed 1000 gives AppNotInstall because equal times are
        // not newer.
        if (applicationDetails != null && applicationLastUpdateTime != null && (pendingInstallLastUpdate == null || applicationLastUpdateTime > pendingInstallLastUpdate)) {
            // Update was done. Publish success AppInstall.
            val reporter = appInstaller.interactionReporter
            val messageId = pendingInstall.messageId
            val previousVersion = pendingInstall.existingVersion
            Mlog.info(
                "Notification", "Notification Action",
                "Sending notification apk install success event to server", "Message Id" to messageId
            )
            val stats = reporter.getInteractionStats(messageId)
            // All values are strings, and times are epoch milliseconds; "appInfo" is sent only in
            // the success branch.
            val data = mutableMapOf(
                "appInfo" to applicationDetails.toString(),
                "installCheckedAt" to now().toMillis().toString()
            )
            // Optional fields are added only when present, so the payload's keys vary by what the
            // stats store holds.
            previousVersion?.let { data["previousVersion"] = it }
            stats?.publishedAt?.let { data["publishedAt"] = it.toMillis().toString() }
            stats?.clickedAt?.let { data["clickedAt"] = it.toMillis().toString() }
            stats?.downloadedAt?.let { data["downloadedAt"] = it.toMillis().toString() }
            val notification = TrackNotification("AppInstall", messageId, data)
            reporter.messageSender.messageCourier.newMessage(notification, SendPriority.WHENEVER)
            // Removing the stats and the pending entry after queuing the message keeps a later run
            // from reporting the same download again.
            reporter.interactionStatsStore.remove(messageId)
            appInstaller.pendingInstalls.remove(installationId.toString())
            result.success()
        } else {
            // No newer install found. Publish AppNotInstall.
            val reporter = appInstaller.interactionReporter
            val messageId = pendingInstall.messageId
            val previousVersion = pendingInstall.existingVersion
            Mlog.info(
                "Notification", "Notification Action",
                "Sending notification apk not installed event to server", "Message Id" to messageId
            )
            val stats = reporter.getInteractionStats(messageId)
            val data = mutableMapOf(
                "installCheckedAt" to now().toMillis().toString()
            )
            previousVersion?.let { data["previousVersion"] = it }
            stats?.publishedAt?.let { data["publishedAt"] = it.toMillis().toString() }
            stats?.clickedAt?.let { data["clickedAt"] = it.toMillis().toString() }
            stats?.downloadedAt?.let { data["downloadedAt"] = it.toMillis().toString() }
            val notification = TrackNotification("AppNotInstall", messageId, data)
            reporter.messageSender.messageCourier.newMessage(notification, SendPriority.WHENEVER)
            reporter.interactionStatsStore.remove(messageId)
            appInstaller.pendingInstalls.remove(installationId.toString())
            result.success()
        }
    }

    class Options : OneTimeTaskOptions() {
        /**
         * No network constraint is set because the task only reads local state and hands the
         * message to the courier's queue.
         */
        override fun networkType(): NetworkType = NetworkType.NOT_REQUIRED

        override fun task(): KClass<InstallationCheckTask> = InstallationCheckTask::class
    }

    companion object {
        /**
         * Input-data key under which the scheduler passes the pending install's id as a long.
         */
        const val DOWNLOAD_ID = "download_id"
    }
}
