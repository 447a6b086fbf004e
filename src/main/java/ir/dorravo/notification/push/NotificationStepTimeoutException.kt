/*
 * Exception that carries only a message, with its cause always null.
 */
package ir.dorravo.notification.push

internal class NotificationStepTimeoutException(message: String) : Exception(message, null)
