/*
 * Decides for each incoming notification message whether to drop it, defer it or show it now, then
 * prepares and posts the ones shown. show routes a message three ways: a future scheduledDate
 * stores it and sets an alarm; a delayUntil keeps it as an event in NotificationStorage; anything
 * else goes to display. display downloads the sound and then the image, builds the Notification on
 * an io thread and hands it to NotificationDisplayTask. Alarms and posted notifications are both
 * keyed by hashes of the message id, which is how cancelNotification finds them again.
 */
package ir.dorravo.notification.push

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationApiHelpers
import androidx.core.content.FileProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.notification.NotificationLifecycle
import ir.dorravo.notification.NotificationLifecycle_Provider
import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.notification.messages.downstream.NotificationMessage
import ir.dorravo.notification.utils.DEFAULT_CHANNEL_ID
import ir.dorravo.notification.utils.FileDownloader
import ir.dorravo.notification.utils.FileDownloader_Provider
import ir.dorravo.notification.utils.IconHelper
import ir.dorravo.notification.utils.applyShortcutBadge
import ir.dorravo.notification.utils.notificationFlag
import ir.dorravo.notification.utils.rx.justDo
import ir.dorravo.notification.utils.wrapperIdOfMessage
import ir.dorravo.utils.common.di.Provider
import org.json.JSONObject
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Turns notification messages into posted notifications while enabled: scheduled and delayed ones wait; the others get
 * their sound and image downloaded, are built and then posted by NotificationDisplayTask.
 */
class NotificationController internal constructor(
    val context: Context,
    internal val lifecycle: NotificationLifecycle,
    internal val storage: NotificationStorage,
    private val settings: NotificationSettings,
    internal val fileDownloader: FileDownloader,
    internal val interactionReporter: NotificationInteractionReporter,
    internal val statusReporter: NotificationStatusReporter,
) {
    internal val errorHandler = statusReporter.errorHandler
    /**
     * Message id to display state. An entry is put before preparing starts and removed only when
     * preparing fails; it is kept after a successful display, so this instance does not show the
     * same id again.
     */
    internal val displayStates: MutableMap<String, Int> = ConcurrentHashMap()
    internal val screenWaker = ScreenWaker()
    /**
     * Its remove returns the stored message or null, which ScheduledNotificationReceiver uses to
     * show a scheduled message only if it is still stored.
     */
    internal val scheduledNotificationStore = ScheduledStore()

    /** Scheduled messages by their id. */
    inner class ScheduledStore {
        // Scheduled messages sit in storage.messages under the wrapper id, the same key
        // scheduleDelayedDisplay writes, so the raw message id is wrapped here too.
        fun remove(messageId: String) = storage.messages.remove(wrapperIdOfMessage(messageId))
    }

    inner class ScreenWaker {
        @SuppressLint("WakelockTimeout")
        fun wakeScreen() {
            val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // The lock is acquired with a WAKE_MILLIS timeout, so it releases itself after five
            // seconds without any release call.
            @Suppress("DEPRECATION")
            power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "metrix:notification")
                .acquire(WAKE_MILLIS)
        }
    }

    init {
        // Subscribed at construction, so boot events reach BootRescheduler as soon as the provider
        // first creates the controller.
        lifecycle.bootCompletedRelay.justDo("Notification", onNext = BootRescheduler(this))
    }

    fun show(message: NotificationMessage) {
        // The cases are checked in order, and disabled settings win over all. A scheduledDate
        // already in the past falls through to the delayUntil check or to an immediate display.
        when {
            isDisabled(message) -> Unit
            message.scheduledDate?.after(Date()) == true -> scheduleDelayedDisplay(message).justDo("Notification")
            message.delayUntil != null -> storage.storeEvent(wrapperIdOfMessage(message.id), message)
            else -> display(message)
        }
    }

    /** Disabled notifications are not shown, however they come due. */
    private fun isDisabled(message: NotificationMessage) = !settings.enabled.also { enabled ->
        if (!enabled) Mlog.info("Notification", "Notifications are disabled, message not shown", "Message Id" to message.id)
    }

    internal fun display(message: NotificationMessage) {
        // Checked again here because display is also reached from the scheduled alarm and from
        // stored events, not only through show. putIfAbsent returns the earlier state when the id
        // is already present, so a second call for a message still being prepared or already shown
        // returns at once.
        if (isDisabled(message) || displayStates.putIfAbsent(message.id, PREPARING) != null) return
        // A message without an image contributes an empty stream, so only the sound download runs.
        val image = message.image?.let { ImageDownloadTask(this)(it) } ?: Observable.empty()
        // The sound and image downloads run one after the other. Each is made optional, so a
        // failed download is logged and skipped. The 30-second timeout covers both together and
        // fails the whole display when exceeded.
        SoundDownloadTask(message, this)(Unit).optional(message).concatWith(image.optional(message))
            .ignoreElements()
            .timeout(STEP_TIMEOUT_SECONDS, TimeUnit.SECONDS, Completable.error(NotificationStepTimeoutException("Downloads of ${message.id} took too long")))
            .andThen(Single.fromCallable { build(message) })
            .subscribeOn(Schedulers.io())
            .subscribe({ notification ->
                NotificationDisplayTask(message, this, message.id.hashCode())(notification)
                lifecycle.eventRelay.accept(true)
                // Listener callbacks are posted to the UI executor rather than called on this io
                // thread.
                uiExecutor(NotificationListenerTask(settings.listener, NotificationData(message.id, message.title, message.text)))
                message.customContent?.let { uiExecutor(CustomContentListenerTask(settings.listener, it)) }
            }, {
                // Clearing the state lets a later call try the same message again.
                displayStates.remove(message.id)
                NotificationFailureHandler(this, message)(it)
            })
    }

    /** A download that fails leaves the notification without its sound or image. */
    private fun Observable<Unit>.optional(message: NotificationMessage) = onErrorResumeNext { e: Throwable ->
        Mlog.warn("Notification", "A download for the notification failed", "Message Id" to message.id, e)
        Observable.empty()
    }

    private fun build(message: NotificationMessage): Notification {
        // A notification needs at least one of title and text. The FAILED status is set before
        // throwing, and the exception then reaches NotificationFailureHandler through display's
        // error branch.
        if (message.title == null && message.text == null) {
            statusReporter.setStatus(message.id, NotificationFailureReason.FAILED)
            throw NotificationBuildException("Message ${message.id} has neither a title nor a text")
        }
        // From Android O a notification needs a channel, so the message's channel or the default
        // one is used there.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationApiHelpers.newNotificationBuilder(context, message.channelId ?: DEFAULT_CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION") Notification.Builder(context)
        }
        val icon = message.icon?.let { IconHelper.getIconForDevice(context, it) }?.let { IconHelper.drawableId(context, it) }
        // The small icon falls back in order: the message's drawable if it resolves, then the
        // app's own icon when non-zero, then the system info icon.
        builder.setSmallIcon(icon ?: context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info)
            .setContentTitle(message.title)
            .setContentText(message.text)
            .setSubText(message.subtitle)
            .setTicker(NotificationTagsCollector(message, this)(Unit).joinToString(" "))
            .setAutoCancel(true)
            .setContentIntent(actionIntent(message.id, message.action, 0))
        // cachedImage returns only an image that an earlier getImage kept in memory. A failed or
        // skipped image download therefore leaves the notification without a large icon or big
        // picture.
        fileDownloader.cachedImage(message.image)?.let { builder.setLargeIcon(it).setStyle(Notification.BigPictureStyle().bigPicture(it)) }
        // The sound is used only when enabled in the settings and its file is already in the
        // cache.
        if (settings.isCustomSoundEnabled) fileDownloader.cachedSound(message.sound)?.let { sound ->
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", sound)
            // The sound is served through the app's FileProvider, so the system UI package is
            // granted read access to play that uri.
            context.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            @Suppress("DEPRECATION") builder.setSound(uri)
        }
        // Button intents use indices from 1, because 0 belongs to the content intent.
        message.buttons.forEachIndexed { index, button ->
            @Suppress("DEPRECATION")
            builder.addAction(Notification.Action.Builder(0, button.text, actionIntent(message.id, button.action, index + 1)).build())
        }
        return builder.build()
    }

    private fun actionIntent(messageId: String, action: Map<String, Any?>?, index: Int): PendingIntent {
        val intent = Intent(context, NotificationActionService::class.java)
            .putExtra(NotificationActionService.EXTRA_MESSAGE_ID, messageId)
            .putExtra(NotificationActionService.EXTRA_ACTION, action?.let { JSONObject(it).toString() })
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The request code hashes the message id together with the index, so each button of each
        // message gets its own PendingIntent. Android treats intents that differ only in extras as
        // equal, so equal request codes would make them share one PendingIntent.
        return PendingIntent.getActivity(context, "$messageId/$index".hashCode(), intent, notificationFlag())
    }

    /** A delivered notification brings the launcher badge up to date. */
    fun onDelivered(delivered: Boolean) {
        // Only a delivery that took place updates the badge, using the stored count.
        if (delivered) applyShortcutBadge(context, storage.badgeCount.get())
    }

    internal fun showStoredEvent(event: NotificationStorage.StoredEventObject): Completable = Completable.fromAction { display(event.message) }

    /** Keeps the message and sets an alarm to ScheduledNotificationReceiver for its date. */
    fun scheduleDelayedDisplay(message: NotificationMessage): Completable = Completable.fromAction {
        storage.messages[wrapperIdOfMessage(message.id)] = message
        // scheduledDate must be non-null here; show only calls this for a date after now.
        // RTC_WAKEUP fires at that wall-clock time even while the device sleeps.
        alarms().set(AlarmManager.RTC_WAKEUP, message.scheduledDate!!.time, alarmIntent(message.id))
        Mlog.debug("Notification", "Notification scheduled", "Message Id" to message.id, "Date" to message.scheduledDate)
    }

    private fun alarms() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * The request code is the message id's hash and the target class is fixed. cancelNotification
     * can therefore rebuild an equal PendingIntent, and AlarmManager.cancel matches the alarm set
     * here.
     */
    private fun alarmIntent(messageId: String) = PendingIntent.getBroadcast(
        context, messageId.hashCode(),
        Intent(context, ScheduledNotificationReceiver::class.java).putExtra(NotificationActionService.EXTRA_MESSAGE_ID, messageId),
        notificationFlag()
    )

    fun cancelNotification(message: NotificationMessage) {
        // Cancels both a pending alarm and a posted notification. The notification id is the same
        // message-id hash that display passes to NotificationDisplayTask.
        alarms().cancel(alarmIntent(message.id))
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(message.id.hashCode())
    }

    fun removeFromStorage(message: NotificationMessage) {
        // Drops only the scheduled copy. An event that show stored because of delayUntil lives in
        // a separate map and stays.
        scheduledNotificationStore.remove(message.id)
    }

    private companion object {
        /**
         * The only state ever put in displayStates; what counts is whether the key is present.
         */
        const val PREPARING = 1
        const val STEP_TIMEOUT_SECONDS = 30L
        const val WAKE_MILLIS = 5000L
    }
}

internal object NotificationController_Provider : Provider<NotificationController> {
    private var instance: NotificationController? = null

    /**
     * Created on the first call, with each dependency taken from its own provider, and reused
     * afterwards.
     */
    override fun get() = instance ?: NotificationController(
        context = Context_Provider.get(),
        lifecycle = NotificationLifecycle_Provider.get(),
        storage = NotificationStorage_Provider.get(),
        settings = NotificationSettings_Provider.get(),
        fileDownloader = FileDownloader_Provider.get(),
        interactionReporter = NotificationInteractionReporter_Provider.get(),
        statusReporter = NotificationStatusReporter_Provider.get(),
    ).also { instance = it }
}
