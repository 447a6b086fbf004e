/*
 * Static entry points for push and in-app messaging. Each method first asks MetrixInternals for
 * the registered NotificationComponent and uses it only as a readiness check. It then reaches
 * shared objects (notification settings, core lifecycle, the FCM handler, the in-app controller
 * factory) through their static providers. isInitialized, the completion listener, the message
 * handlers and the in-app methods return false, true or nothing when the component is missing. The
 * settings, listener and channel methods instead log an error and then throw NullPointerException
 * from Objects.requireNonNull.
 */
package ir.dorravo.notification;

import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import ir.dorravo.internal.ExecutorsKt;
import ir.dorravo.internal.MetrixInternals;
import ir.dorravo.notification.di.Context_Provider;
import ir.dorravo.notification.di.CoreLifecycle_Provider;
import ir.dorravo.notification.di.NotificationComponent;
import ir.dorravo.notification.inapp.InAppMessageControllerFactory_Provider;
import ir.dorravo.notification.inapp.InAppMessageHandler;
import ir.dorravo.notification.inapp.InAppMessageHandler_Provider;
import ir.dorravo.notification.inapp.InAppMessageInitializer;
import ir.dorravo.notification.internal.NotificationException;
import ir.dorravo.notification.messaging.fcm.FcmHandlerImpl_Provider;
import ir.dorravo.notification.push.MetrixNotificationListener;
import ir.dorravo.notification.push.NotificationSettings_Provider;
import ir.dorravo.notification.utils.NotificationKt;

import java.util.Map;
import java.util.Objects;

import kotlin.Unit;

public class MetrixNotification {

    // General methods

    private static NotificationComponent getComponentOrFail(String errorMessage) {
        // Null means initialization registered no component; an error is logged only for a
        // non-empty message, so callers passing null stay silent.
        NotificationComponent component = MetrixInternals.INSTANCE.getComponent(NotificationComponent.class);
        if (component == null && errorMessage != null && !errorMessage.isEmpty())
            Log.e("MetrixNotification", errorMessage, new NotificationException("Unable to obtain the metrix notification component. This probably means initialization has failed."));
        return component;
    }

    public static boolean isInitialized() {
        NotificationComponent comp = getComponentOrFail(null);
        if (comp == null) return false;
        // A registered component is not enough; post-initialization must also be complete for this
        // to return true.
        return CoreLifecycle_Provider.INSTANCE.get().isPostInitComplete();
    }

    public static void setInitializationCompleteListener(final Runnable action) {
        NotificationComponent comp = getComponentOrFail(null);
        if (comp == null) return;
        // The action waits for post-initialization and is then handed to the UI executor; with no
        // component it is dropped and never runs.
        CoreLifecycle_Provider.INSTANCE.get().waitForPostInit(() -> {
            ExecutorsKt.uiExecutor(() -> {
                action.run();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    // Push notification methods

    public static void setNotificationListener(MetrixNotificationListener listener) {
        NotificationComponent notificationComponent = getComponentOrFail("Setting notification listener failed");
        // This throws after the error above is logged, so calling a settings method before
        // initialization raises NullPointerException.
        Objects.requireNonNull(notificationComponent);
        // The listener is written straight into the shared settings object, so passing null
        // replaces any earlier listener with null.
        NotificationSettings_Provider.INSTANCE.get().listener = listener;
    }

    public static void enableNotifications() {
        NotificationComponent notificationComponent = getComponentOrFail("Enabling notification failed");
        Objects.requireNonNull(notificationComponent);
        NotificationSettings_Provider.INSTANCE.get().setEnabled(true);
    }

    public static void disableNotifications() {
        NotificationComponent notificationComponent = getComponentOrFail("Disabling notification failed");
        Objects.requireNonNull(notificationComponent);
        NotificationSettings_Provider.INSTANCE.get().setEnabled(false);
    }

    public static boolean isNotificationEnable() {
        NotificationComponent notificationComponent = getComponentOrFail("Getting notification status failed");
        Objects.requireNonNull(notificationComponent);
        return NotificationSettings_Provider.INSTANCE.get().getEnabled();
    }

    public static void enableCustomSound() {
        NotificationComponent notificationComponent = getComponentOrFail("Enabling custom sound failed");
        Objects.requireNonNull(notificationComponent);
        NotificationSettings_Provider.INSTANCE.get().setCustomSoundEnabled(true);
    }

    public static void disableCustomSound() {
        NotificationComponent notificationComponent = getComponentOrFail("Disabling custom sound failed");
        Objects.requireNonNull(notificationComponent);
        NotificationSettings_Provider.INSTANCE.get().setCustomSoundEnabled(false);
    }

    public static boolean isCustomSoundEnable() {
        NotificationComponent notificationComponent = getComponentOrFail("Getting notification sound status failed");
        Objects.requireNonNull(notificationComponent);
        return NotificationSettings_Provider.INSTANCE.get().isCustomSoundEnabled();
    }

    public static boolean onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // The message id is copied into the data map under the google.message_id key, so the map
        // overload, which sees only the data, still gets it.
        data.put("google.message_id", message.getMessageId());
        return onMessageReceived(data);
    }

    public static boolean onMessageReceived(Map<String, String> data) {
        NotificationComponent comp = getComponentOrFail(null);
        // Without a component this returns false without touching the data; otherwise the FCM
        // handler's result is passed through.
        if(comp == null) return false;
        return FcmHandlerImpl_Provider.INSTANCE.get().onMessageReceived(data);
    }

    public static void createNotificationDefaultChannel() {
        // Notification channels exist only from Android O (API 26), so older devices return before
        // the component check and never throw.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationComponent notificationComponent = getComponentOrFail("Create notification default channel failed");
        Objects.requireNonNull(notificationComponent);
        NotificationKt.createDefaultNotificationChannel(Context_Provider.INSTANCE.get());
    }

    // In-App messaging methods

    public static void pauseInAppMessages(boolean pause) {
        NotificationComponent comp = getComponentOrFail(null);
        if (comp == null) return;
        // Sets the paused flag on the controller obtained from the factory.
        InAppMessageControllerFactory_Provider.INSTANCE.get().getController().setPaused(pause);
    }

    public static boolean isInAppMessagingPaused() {
        NotificationComponent comp = getComponentOrFail(null);
        // Without a component this reports true, so the messages count as paused.
        if (comp == null) return true;
        return InAppMessageControllerFactory_Provider.INSTANCE.get().getController().paused;
    }

    public static void loadInAppMessages() {
        NotificationComponent comp = getComponentOrFail(null);
        if (comp == null) return;
        InAppMessageHandler handler = InAppMessageHandler_Provider.INSTANCE.get();
        // Loading is deferred until post-initialization through the handler's own core lifecycle,
        // with an initializer that wraps the handler.
        handler.coreLifecycle.waitForPostInit(new InAppMessageInitializer(handler));
    }
}
