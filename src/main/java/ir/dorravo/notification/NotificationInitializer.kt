/*
 * Bootstraps the notification module in two phases. preInitialize looks up the core and lifecycle
 * components, fails if either is absent, builds the NotificationComponent and copies the Firebase
 * settings from string resources into the app manifest. It then registers message types, starts
 * the dispatcher and finally registers the component. postInitialize assumes that work is done and
 * starts the FCM token handling, network monitoring, the permission flow, replay of stored
 * notifications, the download receiver, delivery subscriptions and in-app message loading. Two
 * manifest flags, both defaulting to true, can switch off the permission flow and in-app loading.
 */
package ir.dorravo.notification

import android.app.DownloadManager
import android.content.ComponentCallbacks
import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.internal.uiExecutor
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.notification.di.AppLifecycleNotifier_Provider
import ir.dorravo.notification.di.ComponentHolder
import ir.dorravo.notification.di.Context_Provider
import ir.dorravo.notification.di.MetrixMoshi_Provider
import ir.dorravo.notification.di.NotificationComponent
import ir.dorravo.notification.di.NotificationInjector
import ir.dorravo.notification.inapp.InAppLifecycle
import ir.dorravo.notification.inapp.InAppMessageHandler_Provider
import ir.dorravo.notification.inapp.InAppMessageLifecycle_Provider
import ir.dorravo.notification.inapp.InAppMessageInitializer
import ir.dorravo.notification.messages.MessageDispatcher_Provider
import ir.dorravo.notification.messages.listen
import ir.dorravo.notification.messaging.MessageRegistrar_Provider
import ir.dorravo.notification.messaging.TrackInApp
import ir.dorravo.notification.messaging.TrackNotification
import ir.dorravo.notification.messaging.fcm.FcmServiceManager_Provider
import ir.dorravo.notification.messaging.fcm.FcmTokenHandler_Provider
import ir.dorravo.notification.network.NetworkMonitor
import ir.dorravo.notification.prompt.MetrixPermissionsActivity
import ir.dorravo.notification.prompt.PermissionCallbacks
import ir.dorravo.notification.prompt.NotificationPermissionType
import ir.dorravo.notification.push.NotificationAppInstaller.DownloadCompleteReceiver
import ir.dorravo.notification.push.NotificationController_Provider
import ir.dorravo.notification.push.NotificationStorage
import ir.dorravo.notification.push.NotificationStorage_Provider
import ir.dorravo.notification.utils.areNotificationsEnabled
import ir.dorravo.notification.utils.createDefaultNotificationChannel
import ir.dorravo.notification.utils.rx.justDo
import ir.dorravo.utils.common.ApplicationInfoHelper
import ir.dorravo.utils.common.ContextCompat
import ir.dorravo.utils.common.ManifestReader
import java.util.concurrent.TimeUnit

internal class NotificationInitializer : MetrixComponentInitializer() {
    /**
     * Assigned in preInitialize and registered at its end; reading it before preInitialize runs
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var notificationComponent: NotificationComponent

    /**
     * The components are checked before any other work, so a missing module throws
     * ComponentNotAvailableException naming it and nothing below runs.
     */
    override fun preInitialize(context: Context) {
        // Provide function implemented by core module itself, as well as modules that we depend on like `LifecycleModule`
        val coreComponent = MetrixInternals.getComponent(CoreComponent::class.java)
            ?: throw ComponentNotAvailableException("Core")
        val lifecycleComponent = MetrixInternals.getComponent(LifecycleComponent::class.java)
            ?: throw ComponentNotAvailableException("Lifecycle")
        // Set before NotificationInjector is built and before any _Provider.get() call in this
        // method.
        ComponentHolder.lifecycleComponent = lifecycleComponent
        ComponentHolder.coreComponent = coreComponent
        notificationComponent = NotificationInjector()

        // Reading FCM initialization values from the app resources
        val appManifest = AppManifest_Provider.get()
        // getIdentifier returns 0 when no string resource with that name exists in the app
        // package. All four names are looked up against applicationContext.
        val apiKeyId = appManifest.context.applicationContext.resources
            .getIdentifier("google_api_key", "string", appManifest.context.applicationContext.packageName)
        val senderIdId = appManifest.context.applicationContext.resources
            .getIdentifier("gcm_defaultSenderId", "string", appManifest.context.applicationContext.packageName)
        val projectIdId = appManifest.context.applicationContext.resources
            .getIdentifier("project_id", "string", appManifest.context.applicationContext.packageName)
        val appIdId = appManifest.context.applicationContext.resources
            .getIdentifier("google_app_id", "string", appManifest.context.applicationContext.packageName)
        // Any single missing id aborts: a warning is logged, then NotificationManifestException is
        // thrown before any of the four manifest fields is assigned.
        if (apiKeyId == 0 || senderIdId == 0 || projectIdId == 0 || appIdId == 0) {
            Log.w(
                "MetrixNotification",
                "Unable to retrieve FCM initialization values. Make sure you have added the `google-services.json` file in your app. Check your Firebase console to find the file and more info."
            )
            throw NotificationManifestException("Unable to retrieve FCM initialization values. Make sure you have added the `google-services.json` file in your app. Check your Firebase console to find the file and more info.")
        }
        // The ids resolved above are read through appManifest.context.resources.
        appManifest.senderId = appManifest.context.resources.getString(senderIdId)
        appManifest.apiKey = appManifest.context.resources.getString(apiKeyId)
        appManifest.projectId = appManifest.context.resources.getString(projectIdId)
        appManifest.appId = appManifest.context.resources.getString(appIdId)

        // Adds MessageAdapter to the shared Moshi instance before message types are registered and
        // the dispatcher starts listening.
        MetrixMoshi_Provider.get().enhance {
            adapter(it.types.MessageAdapter)
        }

        // Registering message types
        val messageRegistry = MessageRegistrar_Provider.get().messageRegistry
        // Both system events map a name to a class; register() is called only after both are
        // added, and the dispatcher starts listening after that.
        messageRegistry.withSystemEvent("trackPushNotification", TrackNotification::class.java)
        messageRegistry.withSystemEvent("inAppResponse", TrackInApp::class.java)
        messageRegistry.register()
        MessageDispatcher_Provider.get().listen()

        // Registration under "Notification" is the last step, so
        // getComponent(NotificationComponent) succeeds only if everything above finished without
        // throwing.
        cpuExecutor { onCpuReady() }
        MetrixInternals.registerComponent(
            "Notification",
            NotificationComponent::class.java,
            notificationComponent
        )
    }

    override fun postInitialize(context: Context) {
        uiExecutor { onUiReady() }

        // Fetching token from FCM
        FcmServiceManager_Provider.get().init()
        FcmTokenHandler_Provider.get().init()

        // Network monitoring starts only on API 24 (N) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NetworkMonitor(context).startListening()
        }

        // First check whether user has disabled automatic notifications Permission
        if (autoNotificationPermission(context)) {

            // Provide a default notification channel
            context.createDefaultNotificationChannel()

            // Check for notification permission and notify about the current permission situation
            // The result is unused; this only fails fast if the component was not registered.
            MetrixInternals.getComponent(NotificationComponent::class.java)
                ?: throw ComponentNotAvailableException("Notification")
            // Three outcomes: notifications enabled reports true; disabled with no permission
            // needed reports false; otherwise the result waits until an activity can request
            // permission.
            if (Context_Provider.get().areNotificationsEnabled()) {
                PermissionCallbacks.notifyCallbacks(true)
            } else if (!PermissionCallbacks.needsPermission) {
                // If Metrix does not need to ask for permission notify false
                PermissionCallbacks.notifyCallbacks(false)
            } else {
                // Wait for an activity from which the permission can be requested
                if (!MetrixPermissionsActivity.waiting) {
                    // Runs only when MetrixPermissionsActivity is not already waiting. It sets up
                    // a NotificationPermissionType listener with no fallback to settings.
                    MetrixPermissionsActivity.fallbackToSettings = false
                    MetrixPermissionsActivity.activityAvailableListener = NotificationPermissionType()
                    MetrixInternals.getComponent(NotificationComponent::class.java)
                        ?: throw ComponentNotAvailableException("Notification")
                    val inAppLifecycle = InAppMessageLifecycle_Provider.get()
                    // The !! holds because the listener was assigned two lines above.
                    val listener = MetrixPermissionsActivity.activityAvailableListener!!
                    // Keyed by TAG, so a later listener with the same tag replaces this one.
                    InAppLifecycle.activityCallbacks[MetrixPermissionsActivity.TAG] = listener
                    // With an activity already tracked, the listener fires at once. Otherwise
                    // NotificationActivityCallback.onActivityResumed calls available() on every
                    // activityCallbacks entry when the next activity resumes.
                    val currentActivity = inAppLifecycle.currentActivity
                    if (currentActivity != null) {
                        listener.available(currentActivity)
                    }
                }
            }
        }


        // Subscribes both stored-event pipelines to foreground events before the activity
        // lifecycle callbacks are registered below.
        checkUpdateAndDelayedNotifications()
        // Listens for DownloadManager's download-complete broadcast.
        ContextCompat.registerReceiver(
            context,
            DownloadCompleteReceiver(),
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            false
        )
        // Two separate subscriptions to delivery events, one for this class's onDelivered and one
        // for the controller's own lifecycle and handler.
        NotificationLifecycle_Provider.get().deliveryEvents.justDo("Notification", onNext = ::onDelivered)
        NotificationController_Provider.get()
            .let { it.lifecycle.deliveryEvents.justDo("Notification", onNext = it::onDelivered) }

        AppLifecycleNotifier_Provider.get().registerCallback(ActivityLifecycle_Provider.get())
        checkForConfigurationChange(context)
        // Rather than running InAppMessageInitializer directly, it is handed to
        // coreLifecycle.waitForPostInit.
        if (autoLoadInAppMessages(context)) {
            val inAppMessageHandler = InAppMessageHandler_Provider.get()
            inAppMessageHandler.coreLifecycle.waitForPostInit(InAppMessageInitializer(inAppMessageHandler))
        }
    }

    /**
     * A missing meta-data key counts as true, so in-app messages load unless the app opts out.
     */
    private fun autoLoadInAppMessages(context: Context): Boolean {
        val manifestReader = ManifestReader(ApplicationInfoHelper(context))
        return manifestReader.readBoolean(
            MANIFEST_KEY_AUTO_LOAD_IN_APP_MESSAGES, true
        )
    }

    /**
     * Same default-true rule as autoLoadInAppMessages, for the automatic permission flow.
     */
    private fun autoNotificationPermission(context: Context) =
        ManifestReader(ApplicationInfoHelper(context))
            .readBoolean(
                MANIFEST_KEY_AUTO_NOTIFICATION_PERMISSION, true
            )



    /**
     * Registers for configuration changes; they need no handling
     */
    private fun checkForConfigurationChange(context: Context) {
        context.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
            }

            override fun onLowMemory() {
                //no overriding need
            }
        })
    }

    /**
     * Executed on UI thread; Anything that depends on UI should be done here
     */
    private fun onUiReady() {
    }

    /**
     * Executed on CPU thread
     */
    private fun onCpuReady() {
    }

    private fun onDelivered(it: Boolean) {
    }

    /**
     * Sets up two subscriptions on foregroundEvents that replay stored notification events.
     */
    private fun checkUpdateAndDelayedNotifications() {
        val storage = NotificationStorage_Provider.get()
        val controller = NotificationController_Provider.get()
        // First pipeline: take(1) handles only the first foreground entry. If findUpdateEvent
        // yields nothing or the event is not pending, no event is shown, yet the stream still
        // completes and storage.onDone still runs.
        val lifecycle = NotificationLifecycle_Provider.get()
        //first time event
        lifecycle.foregroundEvents
            .take(1)
            .flatMapMaybe { storage.findUpdateEvent() }
            .filter { storage.isPending(it) }
            .doOnNext {
                logEvent(it)
            }
            .flatMapCompletable { controller.showStoredEvent(it) }
            .justDo("Notification", onComplete = storage::onDone)
        //other events
        lifecycle.foregroundEvents
            .flatMapMaybe { storage.findDelayedEvent() }
            .doOnNext {
                logEvent(it)
            }
            .delay(15, TimeUnit.SECONDS)
            .doOnNext {
                logEvent(it)
            }
            .flatMapCompletable { controller.showStoredEvent(it).andThen(storage.remove(it)) }
            .justDo("Notification")
    }

    private fun logEvent(it: NotificationStorage.StoredEventObject) {
    }
    /**
     * Keys read from the app manifest meta-data by autoLoadInAppMessages and
     * autoNotificationPermission.
     */
    companion object {
        private const val MANIFEST_KEY_AUTO_LOAD_IN_APP_MESSAGES =
            "metrix_auto_load_in_app_messages"
        private const val MANIFEST_KEY_AUTO_NOTIFICATION_PERMISSION =
            "metrix_auto_notification_permission"
    }
}
