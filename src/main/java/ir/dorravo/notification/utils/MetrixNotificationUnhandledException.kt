/*
 * Wraps any throwable as the cause of a module-internal exception with a fixed message.
 */
package ir.dorravo.notification.utils

internal class MetrixNotificationUnhandledException(cause: Throwable) : Exception("Unhandled error in the notification module", cause)
