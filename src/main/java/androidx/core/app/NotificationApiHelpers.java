/*
 * Wraps platform constructors for notification builders, messaging styles, messages, decorated
 * custom view styles and shortcut builders; each returns the new object straight from its
 * constructor, so callers reach these types through one static class. No state is shared and call
 * order does not matter. Four further methods have empty bodies.
 */
package androidx.core.app;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ShortcutInfo;

public final class NotificationApiHelpers {

    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static Notification.DecoratedCustomViewStyle newDecoratedCustomViewStyle() {
        return new Notification.DecoratedCustomViewStyle();
    }

    /**
     * Sender is a platform Person here; the overload below takes a plain display name instead.
     */
    public static Notification.MessagingStyle.Message newMessage(CharSequence text, long timestamp, android.app.Person sender) {
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }

    public static Notification.MessagingStyle.Message newMessage(CharSequence text, long timestamp, CharSequence sender) {
        return new Notification.MessagingStyle.Message(text, timestamp, sender);
    }

    public static Notification.MessagingStyle newMessagingStyle(android.app.Person user) {
        return new Notification.MessagingStyle(user);
    }

    /**
     * Identifies the local user only by display name, unlike the Person overload above.
     */
    public static Notification.MessagingStyle newMessagingStyle(CharSequence userDisplayName) {
        return new Notification.MessagingStyle(userDisplayName);
    }

    // Empty stubs; intentionally do nothing.
    public static void noOp() {
    }

    public static void doNothing() {
    }

    public static void ignore() {
    }

    public static void skip() {
    }

    /**
     * Returns a fresh builder per call; the caller sets shortcut fields and then builds it.
     */
    public static ShortcutInfo.Builder newShortcutInfoBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
